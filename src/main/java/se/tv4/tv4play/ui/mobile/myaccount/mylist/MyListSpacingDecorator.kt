/*
 * Spaces My List rows by their view type. Program cards and clip cards each hand off to their own
 * GridItemMarginDecoration, while the tab row only gets a bottom gap. Both grid decorations get
 * positionOffset 1 when hasTabs is set, matching the adapter's tab row at position 0. No offsets
 * are set when there is no adapter or when a row's type matches none of the three.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration

class MyListSpacingDecorator(context: Context, hasTabs: Boolean) : RecyclerView.ItemDecoration() {
    private val programDecoration =
        GridItemMarginDecoration(
            spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_8),
            positionOffset = if (hasTabs) 1 else 0,
        )
    /**
     * Uses the same spacing as programs, plus firstRowExtra for the first row of clips.
     */
    private val clipDecoration =
        GridItemMarginDecoration(
            spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_8),
            firstRowExtra = context.resources.getDimensionPixelSize(R.dimen.spacing_16),
            positionOffset = if (hasTabs) 1 else 0,
        )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let {
            val position = parent.getChildAdapterPosition(view)

            // NO_POSITION comes back for a view that has no current adapter position, such as one
            // being removed, and such a view gets no offsets.
            if (position == RecyclerView.NO_POSITION) return

            val type = parent.adapter?.getItemViewType(position)

            when (type) {
                MyListAdapter.ProgramViewHolder.viewType -> programDecoration.getItemOffsets(outRect, view, parent, state)

                MyListAdapter.ClipViewHolder.viewType -> clipDecoration.getItemOffsets(outRect, view, parent, state)

                MyListAdapter.tabsViewType -> {
                    outRect.bottom = parent.resources.getDimensionPixelSize(
                        R.dimen.tab_content_spacing,
                    )
                }
            }
        }
    }
}
