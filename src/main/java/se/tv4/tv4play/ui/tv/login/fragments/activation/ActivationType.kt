package se.tv4.tv4play.ui.tv.login.fragments.activation

/** How an activation fragment lets the user confirm the TV: typing a code or scanning a QR code. */
enum class ActivationType {
    ACTIVATION_CODE,
    QR_CODE
}
