/*
 * Forwards the impressions visible in a scrolled RecyclerView to the adapter's impressionCallback
 * on each onScrolled call, whatever the scroll distance.
 */
package se.tv4.tv4play.ui.tv.lists.multiple

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions

class ImpressionScrollListener(private val adapter: TV4MultipleListAdapter) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        adapter.impressionCallback(recyclerView.getVisibleImpressions())
    }
}
