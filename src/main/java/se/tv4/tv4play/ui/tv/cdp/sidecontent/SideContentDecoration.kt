/*
 * Adds bottomSpacing pixels below every side-content row except title, season, button and
 * play-button rows, telling rows apart by comparing the adapter's view type with
 * SideContentItemType ordinals.
 */
package se.tv4.tv4play.ui.tv.cdp.sidecontent

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SideContentDecoration(val bottomSpacing: Int): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION) {
            val itemType = parent.adapter?.getItemViewType(position)

            // The adapter's view types must be these ordinals. A null adapter gives a null type,
            // which matches none of them, so the row still gets spacing.
            if (itemType != SideContentItem.SideContentItemType.BUTTON.ordinal
                && itemType != SideContentItem.SideContentItemType.BUTTON_PLAY.ordinal
                && itemType != SideContentItem.SideContentItemType.SEASON.ordinal
                && itemType != SideContentItem.SideContentItemType.TITLE.ordinal
            ) {
                outRect.bottom = bottomSpacing
            }
        }
    }
}
