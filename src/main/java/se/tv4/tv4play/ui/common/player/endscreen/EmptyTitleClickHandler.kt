package se.tv4.tv4play.ui.common.player.endscreen

/**
 * Ignores the selected title.
 */
class EmptyTitleClickHandler : (String) -> Unit {
    /**
     * A no-op selection callback for call sites that must pass one. Any id is accepted, including
     * an empty one.
     */
    override fun invoke(id: String) {
    }
}
