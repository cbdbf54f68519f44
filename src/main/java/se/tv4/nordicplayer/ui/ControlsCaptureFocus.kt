package se.tv4.nordicplayer.ui

/**
 * A request to move focus within the player controls. Each request gets a new id, so the same
 * target asked for twice still moves focus.
 */
data class ControlsCaptureFocus(
    val id: Int,
    val focus: ControlsFocus,
)
