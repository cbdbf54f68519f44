/*
 * attach adds a scroll listener that runs collectVisible each time the list comes to rest, and
 * once more right after attaching. bindItem tags each item view with its item and adapter
 * position. collectVisible reads those tags and moves items that are far enough on screen into
 * pending. pause logs pending and moves the logged ids into reported. pending is emptied on each
 * pause, while reported lasts as long as the tracker.
 */
package tracking

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import fi.welnevik.R
import fi.welnevik.analytics.AnalyticsManager
import fi.welnevik.customviews.ListItemView
import fi.welnevik.domain.CuratedItem

/**
 * Counts the promotion items of one list that were seen: an item counts once at least half of it
 * has been on screen while the list rested. The seen items are reported as promotion views when
 * the page pauses, each item once, and only while analytics runs (the user's consent started it).
 */
class ImpressionTracker {
    /**
     * Ids already logged. An item seen again after a later pause is skipped here, so it is not
     * logged twice.
     */
    private val reported = HashSet<Long>()
    /**
     * Seen ids not yet logged, each with its item and position. The insertion order makes the log
     * order match the order in which items were seen.
     */
    private val pending = LinkedHashMap<Long, Pair<CuratedItem, Int>>()
    private var scrollListener: RecyclerView.OnScrollListener? = null

    fun attach(activity: FragmentActivity, recyclerView: RecyclerView) {
        // Removes the listener left by an earlier attach, so attaching again does not add a second
        // listener.
        detach(recyclerView)
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    collectVisible(recyclerView)
                }
            }
        }
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
        // Posted so that the items already on screen before any scroll are counted once the list
        // has laid them out.
        recyclerView.post { collectVisible(recyclerView) }
    }

    fun detach(recyclerView: RecyclerView) {
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
    }

    fun bindItem(activity: FragmentActivity, item: CuratedItem, view: ListItemView, position: Int) {
        (view as View).setTag(R.id.impression_item_tag, Pair(item, position))
    }

    fun pause(activity: FragmentActivity) {
        if (pending.isEmpty()) return
        // Without an analytics listener, pending is still cleared but no ids are added to
        // reported, so those items can be collected and logged after a later rest.
        if (AnalyticsManager.hasAnalyticsListener()) {
            val analytics = FirebaseAnalytics.getInstance(activity)
            for ((id, entry) in pending) {
                val (item, position) = entry
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, Bundle().apply {
                    putString(FirebaseAnalytics.Param.PROMOTION_ID, id.toString())
                    putString(FirebaseAnalytics.Param.PROMOTION_NAME, item.title ?: "")
                    putString(FirebaseAnalytics.Param.CREATIVE_SLOT, position.toString())
                })
                reported.add(id)
            }
        }
        pending.clear()
    }

    private fun collectVisible(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            @Suppress("UNCHECKED_CAST")
            val entry = child.getTag(R.id.impression_item_tag) as? Pair<CuratedItem, Int> ?: continue
            val id = entry.first.id
            if (id in reported || id in pending) continue
            // Clips the child's bounds to the list. Example: a child at left 900 and right 1200 in
            // a list 1080 wide is 300 wide and shows 1080 - 900 = 180; since 360 >= 300, it
            // counts.
            val visibleWidth = minOf(child.right, recyclerView.width) - maxOf(child.left, 0)
            val visibleHeight = minOf(child.bottom, recyclerView.height) - maxOf(child.top, 0)
            // Doubling avoids integer division. The width > 0 check keeps out unmeasured views,
            // because 0 * 2 >= 0 would otherwise pass.
            if (visibleWidth * 2 >= child.width && visibleHeight * 2 >= child.height && child.width > 0) {
                pending[id] = entry
            }
        }
    }
}
