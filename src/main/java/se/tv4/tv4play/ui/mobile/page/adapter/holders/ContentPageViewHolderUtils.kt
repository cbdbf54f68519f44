/*
 * Prepares a RecyclerView for an asset panel: it attaches or swaps in the adapter and wires
 * impression tracking through a scroll listener and through a check posted whenever a child view
 * is added.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.mobile.page.decorators.ContentPagePanelItemMarginDecoration

fun RecyclerView.setupAssetsPanelList(
    adapter: ListAdapter<out Any, out RecyclerView.ViewHolder>,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
) {
    itemAnimator = null

    if (this.adapter == null) {
        this.adapter = adapter
    } else {
        // Passing false keeps the existing child views instead of removing and recycling them.
        swapAdapter(adapter, false)
    }

    // Clearing first stops repeated setup from stacking scroll listeners, but it also drops any
    // other scroll listener on this list.
    clearOnScrollListeners()

    addOnScrollListener(ImpressionScrollListener(trackingManager, impressionCache))

    setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View?, child: View?) {
            // Posting defers the impression check until after the current layout pass.
            post(
                ImpressionRunnable(
                    recyclerView = this@setupAssetsPanelList,
                    trackingManager = trackingManager,
                    impressionCache = impressionCache
                )
            )
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            // No-op
        }
    })

    // This guard stops repeated setup from adding the margin decoration twice.
    if (itemDecorationCount == 0) {
        addItemDecoration(ContentPagePanelItemMarginDecoration())
    }
}
