/*
 * Reports impression events for the list items that are currently on screen. The visible holders'
 * impressions are gathered and passed through the impression cache, so only new ones remain, and
 * the result is handed to the tracking manager. Holders count only when they have a valid adapter
 * position, are shown and overlap the device screen.
 */
package se.tv4.tv4play.ui.common.tracking

import android.content.res.Resources
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.recyclerview.getChildViewHolders

fun RecyclerView.trackImpressions(
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache
) {
    trackingManager.trackImpressionEvents(
        impressionCache.filterNewImpressions(
            getVisibleImpressions()
        )
    )
}

/**
 * Get list of impressions that are within the bounds of the screen
 */
fun RecyclerView.getVisibleImpressions() =
    run {
        // The system display metrics give the full device screen, not the RecyclerView's own
        // bounds, so the overlap test below is against the whole display.
        val metrics = Resources.getSystem().displayMetrics
        val screenBounds = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)

        // The filters run in order: adapter position, then shown state, then screen overlap. Only
        // holders that implement ImpressionProvider contribute. Null impression lists are dropped
        // and the rest are flattened into one list.
        getChildViewHolders()
            // skip holders without a valid position in the current adapter
            .filter { holder -> holder.absoluteAdapterPosition >= 0 && holder.absoluteAdapterPosition < (adapter?.itemCount ?: 0) }
            .filter { holder -> holder.itemView.isShown }
            .filter { holder ->
                val rect = Rect()
                holder.itemView.getGlobalVisibleRect(rect)
                // intersect returns false when the two rectangles do not overlap, and that drops
                // the holder.
                rect.intersect(screenBounds)
            }
            .mapNotNull { it as? ImpressionProvider }
            .mapNotNull { it.getImpressions() }
            .flatten()
    }
