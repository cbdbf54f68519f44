package se.tv4.tv4play.ui.mobile.cdp.adapter.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R

/**
 * Spacing between the tabs of the content page tab row: every tab but the first gets a gap at its
 * start.
 */
internal class CdpTabsItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = parent.resources.getDimensionPixelSize(R.dimen.spacing_16)
        }
    }
}
