package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4playtab.databinding.CellCdpEpisodesHeaderBinding

/**
 * Season selector clicks carry no arguments, while order clicks go through
 * CdpPageAdapterCallbacks.
 */
class EpisodesHeaderViewHolder(
    view: View,
    val onSeasonSelectorClicked: () -> Unit,
    val onSeasonOrderClicked: CdpPageAdapterCallbacks
) : RecyclerView.ViewHolder(view) {

    val binding: CellCdpEpisodesHeaderBinding = CellCdpEpisodesHeaderBinding.bind(view)
}
