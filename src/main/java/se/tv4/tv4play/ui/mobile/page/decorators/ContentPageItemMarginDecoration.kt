/*
 * Adds spacing around each item of a content page list, based on the view type at that item's
 * adapter position and, in one case, on the type of the first item. Adapter view types are read as
 * ordinals of ContentPageItem.ItemType. Each rule adds to or subtracts from outRect, so an item
 * matching several rules gets their sum. Wide panels extend past the sides by the base padding,
 * most panels get default top spacing, program cells are spaced as grid columns, and the last
 * non-grid item gets bottom spacing.
 */
package se.tv4.tv4play.ui.mobile.page.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.page.models.ContentPageItem

class ContentPageItemMarginDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Views that are being removed or are not yet bound report NO_POSITION and get no offsets.
        parent.getChildAdapterPosition(view).takeIf { pos -> pos != RecyclerView.NO_POSITION }?.let { pos ->
            val adapter = parent.adapter ?: return
            // The first item's type is used only for the top-asset check below; an ordinal outside
            // the enum returns early and leaves this item with no offsets at all.
            val type = ContentPageItem.ItemType.values().getOrNull(adapter.getItemViewType(0)) ?: return
            val itemType = ContentPageItem.ItemType.values().getOrNull(adapter.getItemViewType(pos)) ?: return
            when {
                itemType in listOf(
                    ContentPageItem.ItemType.TITLE_CELL,
                    ContentPageItem.ItemType.MEDIA_PANEL,
                    ContentPageItem.ItemType.CLIPS_PANEL,
                    ContentPageItem.ItemType.EPISODES_PANEL,
                    ContentPageItem.ItemType.SPORT_EVENTS_PANEL,
                    ContentPageItem.ItemType.PAGES_PANEL,
                    ContentPageItem.ItemType.LIVE_PANEL,
                    ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET,
                    ContentPageItem.ItemType.CHANNEL_PANEL,
                    ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL,
                    ContentPageItem.ItemType.THEME_PANEL,
                ) -> {
                    with(outRect) {
                        // Subtracting gives negative side offsets, so these panels extend past the
                        // list's sides by the base padding.
                        val sideSpacing = view.context.resources.getDimensionPixelSize(R.dimen.content_page_base_padding)
                        left -= sideSpacing
                        right -= sideSpacing
                    }
                }

                else -> {
                }
            }
            // When the page opens with a top asset, the item directly after it gets extra top
            // spacing.
            if (type == ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET && pos == 1) {
                val firstItemAfterTopSpacing = view.context.resources.getDimensionPixelSize(R.dimen.content_page_first_item_after_promo_spacing)
                outRect.top += firstItemAfterTopSpacing
            }
            when {
                // This set differs from the one above: SINGLE_PANEL_TOP_ASSET and THEME_PANEL get
                // no default top spacing, while SINGLE_PANEL_ASSET and CHANNEL_PANEL_EPG do.
                itemType in listOf(
                    ContentPageItem.ItemType.TITLE_CELL,
                    ContentPageItem.ItemType.CLIPS_PANEL,
                    ContentPageItem.ItemType.EPISODES_PANEL,
                    ContentPageItem.ItemType.MEDIA_PANEL,
                    ContentPageItem.ItemType.SPORT_EVENTS_PANEL,
                    ContentPageItem.ItemType.PAGES_PANEL,
                    ContentPageItem.ItemType.LIVE_PANEL,
                    ContentPageItem.ItemType.SINGLE_PANEL_ASSET,
                    ContentPageItem.ItemType.CHANNEL_PANEL,
                    ContentPageItem.ItemType.CHANNEL_PANEL_EPG,
                    ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL,
                ) -> {
                    val defaultSpacing = view.context.resources.getDimensionPixelSize(R.dimen.content_page_default_spacing)
                    outRect.top += defaultSpacing
                }

                else -> {
                }
            }
            if (itemType == ContentPageItem.ItemType.PROGRAM_CELL) {
                with(view.context) {
                    // Program cells need a GridLayoutManager; any other layout manager makes this
                    // cast throw.
                    val gridLayoutManager = parent.layoutManager as GridLayoutManager
                    val spanCount = gridLayoutManager.spanCount
                    val spanIndex = gridLayoutManager.spanSizeLookup.getSpanIndex(pos, spanCount)

                    val spacing = resources.getDimensionPixelSize(R.dimen.grid_cell_spacing)

                    // Splits the spacing so that columns keep equal width. With spacing 12 and 3
                    // spans, spans 0, 1 and 2 get left 0, 4, 8 and right 8, 4, 0, so each cell
                    // loses 8 and each gap between neighbours is 8 + 4 = 12.
                    outRect.left += spanIndex * spacing / spanCount
                    outRect.right += (spacing - ((spanIndex + 1) * spacing / spanCount))
                    outRect.top += spacing
                }
            }
            if (itemType != ContentPageItem.ItemType.PROGRAM_CELL) {
                if (pos == adapter.itemCount - 1) {
                    val bottomSpacing = view.context.resources.getDimensionPixelSize(R.dimen.list_bottom_spacing)
                    outRect.bottom += bottomSpacing
                }
            }
        }
    }
}
