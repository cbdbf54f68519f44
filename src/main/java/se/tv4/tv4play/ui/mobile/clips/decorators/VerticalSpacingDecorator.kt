/*
 * Sets vertical gaps for rows of the clips list. The first row gets only a small top gap. Rows of
 * the PAGES and CLIPS_PANEL view types get the default top gap, plus a bottom gap on the last row.
 * Rows of any other type get no offset.
 */
package se.tv4.tv4play.ui.mobile.clips.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.recyclerview.isLastItem
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem

class VerticalSpacingDecorator : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val adapter = parent.adapter ?: return
		val position = parent.getChildAdapterPosition(view)
		if (position == RecyclerView.NO_POSITION) {
			return
		}
		// The first row returns early, so it never gets the bottom gap, even when it is the only
		// row.
		if (position == 0) {
			outRect.top = view.resources.getDimensionPixelSize(R.dimen.spacing_12)
			return
		}

		val spacing = Rect().apply {
			top = view.resources.getDimensionPixelSize(R.dimen.content_page_default_spacing)
			bottom = if (parent.isLastItem(view) && position > 0) {
				view.resources.getDimensionPixelSize(R.dimen.list_bottom_spacing)
			} else {
				0
			}
		}
		when (adapter.getItemViewType(position)) {
			ClipsPageItem.ItemType.PAGES.ordinal -> {
				outRect.set(spacing)
			}
			ClipsPageItem.ItemType.CLIPS_PANEL.ordinal -> {
				outRect.set(spacing)
			}
		}
	}
}
