/*
 * Sets horizontal offsets for the items of a panel's horizontal list. The first item is inset by
 * the base padding and every other item by the panel item distance, and the last item also gets
 * the base padding on its right. Offsets are assigned rather than added to.
 */
package se.tv4.tv4play.ui.mobile.page.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.recyclerview.isLastItem

class ContentPagePanelItemMarginDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // NO_POSITION is not 0, so a view without an adapter position takes the between-items
        // distance.
        if (parent.getChildAdapterPosition(view) == 0) {
            val sideSpacing = view.resources.getDimensionPixelSize(R.dimen.content_page_base_padding)
            outRect.left = sideSpacing
        } else {
            val sideSpacing = view.resources.getDimensionPixelSize(R.dimen.content_page_assets_panel_horizontal_distance)
            outRect.left = sideSpacing
        }

        if (parent.isLastItem(view)) {
            val rightSpacing = view.resources.getDimensionPixelSize(R.dimen.content_page_base_padding)
            outRect.right = rightSpacing
        }
    }
}
