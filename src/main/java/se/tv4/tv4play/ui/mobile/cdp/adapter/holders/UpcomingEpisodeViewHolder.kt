/*
 * Binds one upcoming-episode row of the program page: the card shows the episode through
 * bindUpcomingEpisode, and the upsell view gets a click handler built from this holder and the
 * row's item.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.widgets.cards.bindUpcomingEpisode
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpUpcomingEpisodeBinding

class UpcomingEpisodeViewHolder(
    itemView: View,
    val onOpenUpsellMessage: (String?) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Bound once when the holder is created, so every later bind reuses the same views.
     */
    val binding = CellCdpUpcomingEpisodeBinding.bind(itemView)

    fun bind(item: CdpPageItem.UpcomingEpisodeItem) {
        binding.episodeCard.bindUpcomingEpisode(item.upcomingEpisode, true)
        // Tapping the upsell opens the message for the episode's tier (CdpClickHandler kind 4)
        binding.upsell.setOnClickListener(CdpClickHandler(4, this, item))
    }
}
