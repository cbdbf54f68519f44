/*
 * Item decoration that sets a child's offsets from the adapter's view type for that child's
 * position. Margins apply at the row's outer edges, and spacing is the gap between items.
 * TvSportsTableauAdapter's panel holder installs it on its inner grid with only spacing set, so
 * there every margin is zero.
 */
package se.tv4.tv4play.ui.tv.sports.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SportsTableauItemMarginDecoration(
    private val spacing: Int,
    private val topMargin: Int,
    private val startMargin: Int,
    private val endMargin: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // A view that has no adapter position, such as one being removed, gets no offsets set.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return
        }

        when (parent.adapter?.getItemViewType(itemPosition)) {
            6 -> {
                // This subtracts half the spacing from each side. With spacing 16 and startMargin
                // 48, left is 48 - 8 = 40, so a child that adds 8 of its own lands at 48.
                outRect.left = startMargin - spacing / 2
                outRect.right = endMargin - spacing / 2
                outRect.top = topMargin + spacing
                outRect.bottom = spacing
            }

            5 -> {
                // Each side gets half the spacing, so two neighbours add up to one full gap.
                // Spacing 16 gives 8 + 8 = 16, but an odd spacing of 15 gives 7 + 7 = 14 because
                // of integer division.
                outRect.left = spacing / 2
                outRect.right = spacing / 2
                outRect.top = spacing / 2
                outRect.bottom = spacing / 2
            }

            7 -> {
                // No horizontal offset and no bottom offset is set for this type.
                outRect.left = 0
                outRect.right = 0
                outRect.top = topMargin + spacing
            }

            else -> {
                outRect.left = startMargin
                outRect.right = endMargin
                outRect.top = topMargin + spacing
            }
        }
    }
}
