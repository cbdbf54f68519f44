package se.tv4.tv4play.ui.common.consent

/**
 * How the OneTrust UI ended: FINISHED once the user has answered, CANCELED when it closed without
 * an answer.
 */
enum class OneTrustConsentResult {
    FINISHED,
    CANCELED,
}
