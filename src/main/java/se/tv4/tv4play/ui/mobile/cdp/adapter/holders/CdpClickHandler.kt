/*
 * Routes a click from a content-page view holder to one of several actions, casting target and
 * payload to the types the chosen kind expects. Kinds 0 to 5 cover tab selection, the sort toggle,
 * movie or series trailer playback and two upcoming-episode upsell prompts. Any other kind value
 * falls through to the upsell-episode branch. If kind does not match the runtime types of target
 * and payload, a ClassCastException is thrown at click time.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

/** Click listener shared by the CDP view holders; [kind] selects which action handles the click. */
class CdpClickHandler(val kind: Int, val target: Any, val payload: Any) :
    View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            // For tabs, target is a callback function, and it receives the tab held in the payload
            // data.
            KIND_TAB -> (target as (Any?) -> Unit)((payload as TabsViewHolder.CdpTabViewHolderData).tab)
            KIND_SORT -> with(target as CdpPageItem.EpisodesHeaderItem) {
                // For the sort kind, the roles are swapped compared with the other kinds: target
                // is the item that holds the current sortOrder, and payload is the view holder
                // that owns the binding and the callback.
                val binding = (payload as EpisodesHeaderViewHolder).binding
                // The icon and the callback both switch to the order opposite the item's current
                // sortOrder. Any value other than DESC or ASC throws.
                when (sortOrder) {
                    SortOrder.DESC -> {
                        binding.sortButton.setImageResource(R.drawable.ic_sort_asc)
                        payload.onSeasonOrderClicked(SortOrder.ASC)
                    }
                    SortOrder.ASC -> {
                        binding.sortButton.setImageResource(R.drawable.ic_sort_desc)
                        payload.onSeasonOrderClicked(SortOrder.DESC)
                    }
                    else -> throw IllegalArgumentException("Unsupported SortOrder")
                }
            }
            KIND_MOVIE_TRAILER -> (target as MovieHeaderViewHolder).onPlayTrailerCallback(payload as String)
            KIND_SERIES_TRAILER -> (target as SeriesHeaderViewHolder).onPlayTrailerCallback(payload as String)
            KIND_UPCOMING_EPISODE -> with(target as UpcomingEpisodeViewHolder) {
                onOpenUpsellMessage((payload as CdpPageItem.UpcomingEpisodeItem).upcomingEpisode.upsell?.tierName)
            }
            KIND_UPCOMING_UPSELL -> with(target as UpcomingUpsellEpisodeViewHolder) {
                onOpenUpsellMessage((payload as CdpPageItem.UpcomingUpsellEpisodeItem).upcomingEpisode.upsell?.tierName)
            }
            else -> with(target as UpsellEpisodeViewHolder) {
                // Both episode and upsell may be null here, and in that case null is passed as the
                // tier name.
                onOpenUpsellMessage((payload as CdpPageItem.UpsellEpisodeItem).episode?.upsell?.tierName)
            }
        }
    }

    /**
     * The companion is private, so any code outside this class must pass kind as a raw integer.
     */
    private companion object {
        const val KIND_TAB = 0
        const val KIND_SORT = 1
        const val KIND_MOVIE_TRAILER = 2
        const val KIND_SERIES_TRAILER = 3
        const val KIND_UPCOMING_EPISODE = 4
        const val KIND_UPCOMING_UPSELL = 5
    }
}
