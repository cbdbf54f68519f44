package se.tv4.tv4play.ui.tv.page.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a content page row: the first item starts at the label's margin, and every item is
 * followed by the item margin.
 */
class CategoryContentDecoration(
    private val labelMargin: Int,
    private val itemMargin: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = labelMargin
        }
        outRect.right = itemMargin
    }
}
