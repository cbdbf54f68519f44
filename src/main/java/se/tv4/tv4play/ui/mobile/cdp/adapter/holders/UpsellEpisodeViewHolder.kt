/*
 * Binds a CDP row that offers an upsell for one episode, showing the episode title and a fixed
 * upsell description. A tap on the row is handled by CdpClickHandler, which is given the holder
 * and the item.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpUpsellEpisodeBinding

class UpsellEpisodeViewHolder(
    view: View,
    internal val onOpenUpsellMessage: (String?) -> Unit,
) : RecyclerView.ViewHolder(view), ImpressionProvider {
    private val binding = CellCdpUpsellEpisodeBinding.bind(view)

    fun bind(item: CdpPageItem.UpsellEpisodeItem) {
        // A missing episode or title shows an empty title; the upsell text comes from one string
        // resource and does not depend on the item.
        binding.title.text = item.episode?.title.orEmpty()
        binding.upsellText.text = itemView.context.getString(R.string.cdp__upsell_episode_description__now)
        // Tapping the row opens the message for the episode's tier (CdpClickHandler's last kind)
        binding.root.setOnClickListener(CdpClickHandler(6, this, item))
    }

    override fun getImpressions(): List<Nothing> = emptyList()
}
