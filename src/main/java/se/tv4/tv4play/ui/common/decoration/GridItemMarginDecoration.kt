/*
 * Item decoration that spaces the items of a GridLayoutManager list, splitting horizontal spacing
 * across columns and giving the first row extra top space; other layout managers get no offsets.
 */
package se.tv4.tv4play.ui.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemMarginDecoration(
    private val spacing: Int,
    private val firstRowExtra: Int = 0,
    private val positionOffset: Int = 0,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lm = parent.layoutManager as? GridLayoutManager
        val position = parent.getChildAdapterPosition(view) - positionOffset

        // Items before positionOffset get no offsets, and so do views with no adapter position.
        if (position < 0) return

        if (lm != null) {
            val spanCount = lm.spanCount
            val columns = spanCount / (lm.spanSizeLookup?.getSpanSize(position) ?: 1)
            val column = position % columns
            // Example: spacing 30 and 3 columns give left/right offsets of 0/20, 10/10 and 20/0,
            // so each gap between columns totals 30 and the outer edges get 0.
            outRect.left = spacing * column / columns
            outRect.right = spacing - (column + 1) * spacing / columns

            if (position < columns) {
                outRect.top = spacing + firstRowExtra
            } else {
                outRect.top = spacing
            }
        }
    }
}
