/*
 * Binds a poll cell by setting the title and subtitle, then building a new ContestantListAdapter
 * for the poll. The adapter is styled with the item's accent colour and per-option vote limit. It
 * is attached to a horizontal list that receives a capped number of contestants. Contestant taps
 * go through CdpClickHandler, which is built with this holder.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.ui.common.voting.ContestantListAdapter
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpEliminationPollBinding

class EliminationPollViewHolder(
    val onContestantSelected: (pollId: String, contestantId: String) -> Unit,
    view: View
) : RecyclerView.ViewHolder(view) {

    val binding = CellCdpEliminationPollBinding.bind(view)

    fun bind(item: CdpPageItem.EliminationPollItem) {
        binding.title.text = item.title
        binding.subtitle.setTextOrHide(item.subtitle)
        // A tapped contestant is voted for through CdpClickHandler (action 1).
        val adapter = ContestantListAdapter(item.pollId, CdpClickHandler(this, 1)).apply {
            highlightColor = item.accentColor
            totalSections = item.rules.maxVotesPerOption
        }
        // A new layout manager and adapter are set on every bind, so a recycled holder never keeps
        // the previous poll's list.
        binding.contestantList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        binding.contestantList.adapter = adapter
        // take keeps list order and drops the rest. With 8 contestants and maxItemsNumber 5, the
        // first 5 are submitted; with 0, none are.
        adapter.submitList(item.contestants.map { it.contestant }.take(item.maxItemsNumber))
    }
}
