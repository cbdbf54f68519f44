/*
 * Routes a two-argument callback by kind: 0 and 1 start playback with the id and upcoming flag,
 * and any other kind opens show-all for the id.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

class CdpPageCallbacks(val adapter: CdpPageAdapter, val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(id: Any?, upcoming: Any?) {
        when (kind) {
            0 -> adapter.onStartPlayback(id as String, upcoming as Boolean, null)
            1 -> adapter.onStartPlayback(id as String, upcoming as Boolean, null)
            else -> adapter.onOpenShowAll(id as String)
        }
    }
}
