package se.tv4.nordicplayer.ui.tv

/**
 * A request to move focus to a control button. Each request gets a new id, so the same target
 * asked for twice still moves focus.
 */
data class ButtonsCaptureFocus(
    val id: Int,
    val focus: ButtonsFocus,
)
