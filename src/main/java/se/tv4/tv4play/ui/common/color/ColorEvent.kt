package se.tv4.tv4play.ui.common.color

/**
 * A LiveData event used to determine when it is time to update ambience color and UI colors.
 *
 * [previous] holds the prior event (without its own history), so the current emission can be
 * compared with the previous one.
 */
data class ColorEvent(val toAmbienceColor: Int, val firstColor: Int, val previous: ColorEvent?) {

    companion object {
        /**
         * Drops previous so each event keeps one level of history at most, never a growing chain.
         */
        fun copyWithoutPrevious(event: ColorEvent): ColorEvent {
            return ColorEvent(event.toAmbienceColor, event.firstColor, null)
        }
    }
}
