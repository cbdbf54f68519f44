package se.tv4.tv4play.ui.mobile.cdp.adapter

import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig

/**
 * Three-argument panel callbacks forwarded to [CdpPageAdapter]; [action] selects which one.
 * The third argument is not used.
 */
internal class CdpPanelActionHandler(
    private val adapter: CdpPageAdapter,
    private val action: Int
) : Function3<Any, Any, Any, Unit> {

    override fun invoke(p1: Any, p2: Any, p3: Any) {
        // Action 0 passes the second argument through as onStartPlayback's third parameter. Every
        // other value opens the bottom sheet.
        when (action) {
            0 -> adapter.onStartPlayback(p1 as String, false, p2 as String)
            else -> adapter.onOpenContextMenu(p1 as ContextMenuConfig, p2 as String)
        }
    }
}
