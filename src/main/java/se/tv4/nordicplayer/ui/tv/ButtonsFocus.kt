package se.tv4.nordicplayer.ui.tv

/**
 * Which control button should take focus when the player's buttons are shown.
 */
enum class ButtonsFocus {
    DEFAULT,
    PLAY,
    SEEK,
    LEFT_BUTTON,
    RIGHT_BUTTON,
}
