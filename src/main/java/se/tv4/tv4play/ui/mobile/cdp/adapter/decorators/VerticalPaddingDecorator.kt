/*
 * Sets vertical item offsets for the content page list by view type, using only the adapter's view
 * type for the item. Tabs, upcoming episodes, details, the clip panel, the episodes header and
 * similar titles get space below them only. The three episode row types get spacing_16 both above
 * and below. Any other type keeps zero offsets.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItemType

internal class VerticalPaddingDecorator : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        val itemType = parent.adapter?.getItemViewType(pos)
        val tabs = CdpPageItemType.TABS.viewType
        val upcomingEpisode = CdpPageItemType.UPCOMING_EPISODE.viewType
        val details = CdpPageItemType.DETAILS.viewType
        val clipPanel = CdpPageItemType.CLIP_PANEL.viewType
        val episodesHeader = CdpPageItemType.EPISODES_HEADER.viewType
        val episode = CdpPageItemType.EPISODE.viewType
        val upsellEpisode = CdpPageItemType.UPSELL_EPISODE.viewType
        val upcomingUpsellEpisode = CdpPageItemType.UPCOMING_UPSELL_EPISODE.viewType
        val similarTitle = CdpPageItemType.SIMILAR_TITLE.viewType
        when (itemType) {
            // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize
            // rounds and gives at least 1 px for a non-zero size, so the two calls can differ by a
            // pixel.
            tabs -> outRect.bottom = view.resources.getDimensionPixelOffset(R.dimen.tab_content_spacing)
            upcomingEpisode -> outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.cdp_upcoming_episodes_spacing)
            details -> outRect.bottom = view.resources.getDimensionPixelOffset(R.dimen.spacing_24)
            clipPanel -> outRect.bottom = view.resources.getDimensionPixelOffset(R.dimen.spacing_32)
            episodesHeader -> outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.cdp_episode_header_extra_spacing)
            // The top and bottom offsets add up, so two adjacent episode rows end up 2 ×
            // spacing_16 apart.
            episode,
            upsellEpisode,
            upcomingUpsellEpisode,
            -> {
                outRect.top = view.resources.getDimensionPixelSize(R.dimen.spacing_16)
                outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.spacing_16)
            }

            // Similar titles get bottom spacing only; their horizontal gaps come from
            // HorizontalPaddingDecorator.
            similarTitle -> outRect.bottom = view.resources.getDimensionPixelSize(R.dimen.cdp_similar_title_item_spacing)
        }
    }
}
