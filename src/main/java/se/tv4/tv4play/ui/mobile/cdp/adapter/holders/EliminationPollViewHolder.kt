package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4playtab.databinding.CellCdpEliminationPollBinding

class EliminationPollViewHolder(
    val onContestantSelected: (pollId: String, contestantId: String) -> Unit,
    view: View
) : RecyclerView.ViewHolder(view) {

    val binding = CellCdpEliminationPollBinding.bind(view)
}
