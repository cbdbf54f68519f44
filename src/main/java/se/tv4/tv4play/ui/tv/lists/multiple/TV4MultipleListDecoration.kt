package se.tv4.tv4play.ui.tv.lists.multiple

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the rows of a multiple list: every row but the first gets [verticalSpacing] above it,
 * and every row is inset by [spacing] at its start.
 */
class TV4MultipleListDecoration(
    private val spacing: Int,
    private val verticalSpacing: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = spacing
        outRect.top = if (position > 0) verticalSpacing else 0
    }
}
