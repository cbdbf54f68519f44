package se.tv4.tv4play.ui.mobile.cdp.adapter.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItemType
import kotlin.math.roundToInt

/**
 * [RecyclerView.ItemDecoration] that adds horizontal padding to [RecyclerView] items
 * based on the available number of items per row within the [RecyclerView].
 */
internal class HorizontalPaddingDecorator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager: GridLayoutManager? = parent.layoutManager as GridLayoutManager?

        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val pos = parent.getChildAdapterPosition(view)
        // With no GridLayoutManager the span count is 0, so the range check below is empty and
        // similar titles get no spacing.
        val spanCount = layoutManager?.spanCount ?: 0
        val spanIndex = layoutParams.spanIndex
        val spanSize = layoutParams.spanSize
        // With no adapter this is null, no branch matches and the offsets stay zero.
        val itemType = parent.adapter?.getItemViewType(pos)
        val movieDetailsHeaderType = CdpPageItemType.MOVIE_HEADER.viewType
        val seriesDetailsHeaderType = CdpPageItemType.SERIES_HEADER.viewType
        val sportEventDetailsHeaderType = CdpPageItemType.SPORT_EVENT_HEADER.viewType
        val clipPanel = CdpPageItemType.CLIP_PANEL.viewType
        val tabs = CdpPageItemType.TABS.viewType
        val upcomingEpisode = CdpPageItemType.UPCOMING_EPISODE.viewType
        val episode = CdpPageItemType.EPISODE.viewType
        val similarTitle = CdpPageItemType.SIMILAR_TITLE.viewType
        when (itemType) {
            movieDetailsHeaderType, seriesDetailsHeaderType, sportEventDetailsHeaderType, clipPanel -> {
                val offset = -view.resources.getDimensionPixelSize(R.dimen.cdp_base_padding)
                outRect.left = offset
                outRect.right = offset
            }
            tabs, upcomingEpisode, episode -> {
                val offset = -view.resources.getDimensionPixelSize(R.dimen.cdp_base_padding)
                outRect.right = offset
            }
            similarTitle -> {
                // Only cards that share a row with at least one other card are spaced. Wider
                // items keep zero offsets.
                if (spanSize in 1..spanCount / 2) {
                    val itemCountPerRow = spanCount / spanSize
                    val decoratedCount = itemCountPerRow - 1
                    // The total gap of the row, (count - 1) × spacing, is spread evenly so that
                    // every card gives up the same width.
                    val decoratedWidth =
                        (decoratedCount / itemCountPerRow.toFloat() * view.resources.getDimensionPixelSize(R.dimen.spacing_8)).roundToInt()
                    val cardColumn = (spanIndex / spanSize) % itemCountPerRow
                    // Example: spanCount 6 and spanSize 2 give 3 cards. With spacing_8 at 8 px,
                    // decoratedWidth is round(2/3 × 8) = 5. The columns get left/right offsets of
                    // 0/5, 2/3 and 5/0, so the gaps are 7 and 8 px and every card loses 5 px.
                    outRect.left = decoratedWidth * cardColumn / decoratedCount
                    outRect.right = decoratedWidth - outRect.left
                }
            }
        }
    }
}
