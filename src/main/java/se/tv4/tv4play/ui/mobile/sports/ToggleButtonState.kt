package se.tv4.tv4play.ui.mobile.sports

/**
 * The layout the sports tableau shows its events in: panels (swimlanes) or a list.
 */
data class ToggleButtonState(val mode: Mode) {
    companion object {
        enum class Mode {
            PANELS,
            LIST,
        }
    }
}
