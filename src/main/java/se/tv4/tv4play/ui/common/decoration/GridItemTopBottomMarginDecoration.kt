/*
 * Item decoration that adds a fixed margin above the first grid row and below the last, adding to
 * any offsets already in outRect.
 */
package se.tv4.tv4play.ui.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil

class GridItemTopBottomMarginDecoration(
    private val spanCount: Int,
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup?,
    private val topBottomMargin: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: -1

        // Offsets are left unchanged when the view has no adapter position or the list has no
        // adapter.
        if (position == RecyclerView.NO_POSITION || itemCount == -1) return

        // Without a lookup, each item counts as one span.
        val spanSize = spanSizeLookup?.getSpanSize(position) ?: 1
        // Rows are counted by dividing by spanCount. Example: spanCount 3, span size 1, position 4
        // gives row 1; 7 items give lastRow ceil(7/3) - 1 = 2.
        val row = (position * spanSize) / spanCount
        if (row == 0) outRect.top += topBottomMargin

        // A single row, e.g. 2 items with spanCount 3, gives lastRow 0, so those items get both
        // the top and bottom margins.
        val lastRow = ceil((itemCount * spanSize) / spanCount.toFloat()).toInt() - 1
        if (row == lastRow) outRect.bottom += topBottomMargin
    }
}
