/*
 * Binds the header above an episode list. It has a season selector labelled with the season title
 * and a sort button whose icon shows the current order. The selector only calls
 * onSeasonSelectorClicked while selectButtonEnabled is true. Sort taps go through CdpClickHandler,
 * built with code 1, the item and this holder.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpEpisodesHeaderBinding

class EpisodesHeaderViewHolder(
    view: View,
    val onSeasonSelectorClicked: () -> Unit,
    val onSeasonOrderClicked: CdpPageAdapterCallbacks
) : RecyclerView.ViewHolder(view) {
    val binding: CellCdpEpisodesHeaderBinding = CellCdpEpisodesHeaderBinding.bind(view)

    fun bind(item: CdpPageItem.EpisodesHeaderItem) {
        binding.seasonSelector.text = item.season.title
        binding.seasonSelector.isEnabled = item.selectButtonEnabled
        // The listener rechecks the flag, so a click delivered despite isEnabled being false is
        // still ignored.
        binding.seasonSelector.setOnClickListener { if (item.selectButtonEnabled) onSeasonSelectorClicked() }

        // No sort order means the season cannot be sorted.
        binding.sortButton.setVisible(item.sortOrder != null)
        // A null order hides the button and leaves its previous icon unchanged, although the click
        // handler below is still set.
        when (item.sortOrder) {
            SortOrder.DESC -> binding.sortButton.setImageResource(R.drawable.ic_sort_desc)
            SortOrder.ASC -> binding.sortButton.setImageResource(R.drawable.ic_sort_asc)
            else -> Unit
        }
        binding.sortButton.setOnClickListener(CdpClickHandler(1, item, this))
    }
}
