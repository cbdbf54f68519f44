/*
 * On every scroll event, calls callback when the laid-out child count plus the first visible
 * position plus threshold reaches the item count, so it can fire many times in a row. It requires
 * a LinearLayoutManager, or the cast fails.
 */
package se.tv4.tv4play.ui.common.widgets.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ThresholdScrollListener(val threshold: Int, val callback: () -> Unit) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleItem = layoutManager.childCount
        val itemCount = layoutManager.itemCount

        if (lastVisibleItem + layoutManager.findFirstVisibleItemPosition() + threshold >= itemCount) {
            callback()
        }
    }
}
