/*
 * Item decoration that gives fixed left and right margins to every item except sport panel items.
 */
package se.tv4.tv4play.ui.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem

class SportsTableauHorizontalMarginDecoration(
    private val leftMargin: Int,
    private val rightMargin: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        if (position == RecyclerView.NO_POSITION) return

        // This is null when the list has no adapter, and in that case the margins still apply.
        val viewType = parent.adapter?.getItemViewType(position)

        // Sport panel items get no horizontal margins
        if (viewType == SportsTableauItem.ITEM_TYPE_SPORT_PANEL) return

        // The margins are assigned, not added, so they replace any horizontal offset already in
        // outRect.
        outRect.left = leftMargin
        outRect.right = rightMargin
    }
}
