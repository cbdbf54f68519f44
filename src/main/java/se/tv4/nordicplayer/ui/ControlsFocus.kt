package se.tv4.nordicplayer.ui

/**
 * Enum representing different focus states for player controls.
 *
 * This enum is used to track which part of the player UI currently has focus.
 *
 * @property DEFAULT Default focus state, no specific control is focused
 * @property SEEK Focus is on the seek/progress bar
 * @property RIGHT_BUTTON Focus is on the right side button of the controls
 */
enum class ControlsFocus {
    /**
     * Default state, no specific control has focus
     */
    DEFAULT,

    /**
     * Focus is on the seek/progress bar
     */
    SEEK,

    /**
     * Focus is on the right side button
     */
    RIGHT_BUTTON
}
