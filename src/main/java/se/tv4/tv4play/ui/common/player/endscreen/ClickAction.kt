package se.tv4.tv4play.ui.common.player.endscreen

/**
 * Forwards a click or close event; every mode calls the same callback.
 */
class ClickAction(
    @JvmField val mode: Int,
    @JvmField val onClick: () -> Unit,
) : () -> Unit {
    /**
     * Any mode value is accepted, and every branch calls onClick exactly once.
     */
    override fun invoke() {
        when (mode) {
            0 -> onClick()
            else -> onClick()
        }
    }
}
