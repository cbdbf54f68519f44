/*
 * Item decoration for a horizontal or vertical list that spreads spacing over item edges in
 * proportion to position, then adds a start margin to the first item and an end margin to the
 * last.
 */
package se.tv4.tv4play.ui.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class ListItemMarginDecoration(
    private val horizontal: Boolean,
    private val spacing: Int,
    private val startMargin: Int,
    private val endMargin: Int,

) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lastItem = (parent.adapter?.itemCount ?: 0) - 1
        val position = parent.getChildAdapterPosition(view)

        // The method returns without offsets for a missing or empty adapter, or a view with no
        // adapter position.
        if (lastItem <= -1 || position <= -1) return

        if (horizontal) {
            // Example: spacing 20 and 3 items (lastItem 2) give leading/trailing offsets of 0/20,
            // 10/10 and 20/0, so each inner gap is 30 and the outer edges get 0. max(1, lastItem)
            // avoids dividing by zero for a single item, which gets 0/0.
            outRect.left += (spacing * position) / max(1, lastItem)
            outRect.right += (spacing * (lastItem - position)) / max(1, lastItem)
        } else {
            outRect.top += (spacing * position) / max(1, lastItem)
            outRect.bottom += (spacing * (lastItem - position)) / max(1, lastItem)
        }

        // A single item is both first and last, so it receives startMargin and endMargin.
        if (position == 0) {
            if (horizontal) {
                outRect.left += startMargin
            } else {
                outRect.top += startMargin
            }
        }
        if (position == lastItem) {
            if (horizontal) {
                outRect.right += endMargin
            } else {
                outRect.bottom += endMargin
            }
        }
    }
}
