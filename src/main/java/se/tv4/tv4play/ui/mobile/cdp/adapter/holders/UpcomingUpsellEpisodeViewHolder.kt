package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.widgets.cards.bindUpcomingEpisode
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpUpcomingEpisodeBinding

/** Same layout as [UpcomingEpisodeViewHolder]; only the bound item differs. */
class UpcomingUpsellEpisodeViewHolder(
    itemView: View,
    val onOpenUpsellMessage: (String?) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    val binding = CellCdpUpcomingEpisodeBinding.bind(itemView)

    fun bind(item: CdpPageItem.UpcomingUpsellEpisodeItem) {
        binding.episodeCard.bindUpcomingEpisode(item.upcomingEpisode, true)
        // Tapping the upsell opens the message for the episode's tier (CdpClickHandler kind 5)
        binding.upsell.setOnClickListener(CdpClickHandler(5, this, item))
    }
}
