package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4playtab.databinding.CellCdpUpsellEpisodeBinding

class UpsellEpisodeViewHolder(
    view: View,
    internal val onOpenUpsellMessage: (String?) -> Unit,
) : RecyclerView.ViewHolder(view), ImpressionProvider {
    private val binding = CellCdpUpsellEpisodeBinding.bind(view)

    /**
     * This cell reports no impressions; the list is always empty.
     */
    override fun getImpressions(): List<Nothing> = emptyList()
}
