/*
 * Forwards one-argument callbacks to CdpPageAdapter, chosen by action. Actions 0 and 3 start
 * playback with false, and 4 starts it with true. Actions 1 and 2 start trailers, and any other
 * action passes a SortOrder to the season-order handler.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

import se.tv4.tv4play.domain.model.content.series.SortOrder

// Single-argument callbacks forwarded to CdpPageAdapter; [action] selects which one
class CdpPageAdapterCallbacks(
    private val adapter: CdpPageAdapter,
    private val action: Int
) : Function1<Any, Unit> {

    override fun invoke(p1: Any) {
        when (action) {
            0 -> adapter.onStartPlayback(p1 as String, false, null)
            1 -> adapter.onStartTrailerPlayback(p1 as String)
            2 -> adapter.onStartTrailerPlayback(p1 as String)
            3 -> adapter.onStartPlayback(p1 as String, false, null)
            4 -> adapter.onStartPlayback(p1 as String, true, null)
            else -> adapter.onSeasonOrderClicked(p1 as SortOrder)
        }
    }
}
