/*
 * View holder for a voting message cell that puts the item's message into the layout's message
 * view.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpVotingMessageBinding

class VotingMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The binding is created once per holder, and bind reuses it for each item.
     */
    val binding: CellCdpVotingMessageBinding = CellCdpVotingMessageBinding.bind(view)

    fun bind(item: CdpPageItem.VotingMessageItem) {
        binding.message.setText(item.message)
    }
}
