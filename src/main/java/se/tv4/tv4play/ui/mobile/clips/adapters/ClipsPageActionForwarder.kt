package se.tv4.tv4play.ui.mobile.clips.adapters

import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig

/**
 * Forwards panel actions to the adapter: kind 0 opens the player for an asset id, any other
 * kind opens more options for a [ContextMenuConfig].
 */
class ClipsPageActionForwarder(val adapter: ClipsPageAdapter, val kind: Int) : Function3<Any, String, String, Unit> {
    override fun invoke(
        item: Any,
        panelId: String,
        ignored: String
    ) {
        when (kind) {
            // The third argument is ignored. Kind 0 needs a String asset id; any other kind needs
            // a ContextMenuConfig, or the cast throws.
            0 -> adapter.onOpenPlayerClick(item as String, panelId)
            else -> adapter.onOpenMoreOptionsClick(item as ContextMenuConfig, panelId)
        }
    }
}
