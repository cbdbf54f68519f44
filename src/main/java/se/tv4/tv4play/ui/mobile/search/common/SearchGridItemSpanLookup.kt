/*
 * Sizes search grid cells by view type: for each position it asks the RecyclerView's adapter for
 * the SearchItem view type and returns a span count taken from integer resources, from
 * defaultSpanSize, or one.
 */
package se.tv4.tv4play.ui.mobile.search.common

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.CLIP_ITEM_VIEW_TYPE
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.HISTORY_SECTION_HEADER_VIEW_TYPE
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.LOAD_MORE_ITEM_VIEW_TYPE
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.PROGRAM_ITEM_VIEW_TYPE
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.SECTION_HEADER_VIEW_TYPE
import se.tv4.tv4play.ui.mobile.search.common.SearchItem.Companion.SPORT_EVENT_ITEM_VIEW_TYPE

fun newSearchGridItemSpanSizeLookup(
	defaultSpanSize: Int,
	recyclerView: RecyclerView,
): GridLayoutManager.SpanSizeLookup =
	object : GridLayoutManager.SpanSizeLookup() {
		override fun getSpanSize(position: Int): Int {
			// The adapter is read on every call, so an adapter set after the lookup is built is
			// still used; with no adapter the view type is null and the else branch gives one
			// span.
			val adapter = recyclerView.adapter
			val viewType = adapter?.getItemViewType(position)

			return when (viewType) {
				CLIP_ITEM_VIEW_TYPE,
				SPORT_EVENT_ITEM_VIEW_TYPE,
				-> recyclerView.context.resources.getInteger(R.integer.search_grid_clip_item_span)

				PROGRAM_ITEM_VIEW_TYPE,
				-> recyclerView.context.resources.getInteger(R.integer.search_grid_program_item_span)

				// Page items reach else and take one span.
				LOAD_MORE_ITEM_VIEW_TYPE,
				SECTION_HEADER_VIEW_TYPE,
				HISTORY_SECTION_HEADER_VIEW_TYPE,
				-> defaultSpanSize
				else -> 1
			}
		}
	}
