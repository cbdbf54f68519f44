/*
 * Handles a tap on a channel row in the channel selector. It collapses the previously selected
 * row, records the new selection in the adapter and in each ChannelItem's isSelected flag, expands
 * the tapped row if it is expandable, and finally reports the click through
 * adapter.onChannelClick.
 */
package se.tv4.tv4play.ui.mobile.channels.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.util.ResizeWidthAnimation

class ChannelItemClickListener(
    val adapter: ChannelSelectorAdapter,
    val item: ChannelSelectorAdapter.ChannelSelectorItem.ChannelItem,
    val viewHolder: ChannelSelectorAdapter.ChannelItemViewHolder,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val channelItem = item
        val viewHolder = viewHolder
        // True only when the tapped channel is both the current selection and expandable; a
        // selected non-expandable channel falls through and runs the full selection path again.
        val expanded = adapter.selectedChannelId == channelItem.id && channelItem.isExpandable
        // Tapping the already selected expandable channel only notifies the callback
        if (expanded) {
            adapter.onChannelClick(channelItem.id, true)
            return
        }
        val adapter = adapter
        val newItemId = channelItem.id
        // Position of the previous selection in the current list, or -1 when no ChannelItem
        // matches selectedChannelId.
        val oldItemPosition =
            adapter.differ.currentList
                .indexOfFirst { it is ChannelSelectorAdapter.ChannelSelectorItem.ChannelItem && it.id == adapter.selectedChannelId }
        if (oldItemPosition != -1) {
            // Returns null for rows that are not currently laid out, so those rows get no collapse
            // animation.
            val oldItem: RecyclerView.ViewHolder? = adapter.listView?.findViewHolderForAdapterPosition(oldItemPosition)
            if (oldItem is ChannelSelectorAdapter.ChannelItemViewHolder) {
                val view =
                    oldItem.binding.root
                val animation =
                    ResizeWidthAnimation(
                        view,
                        adapter.collapsedWidth.value,
                    )
                animation.duration = 100
                oldItem.binding.root.startAnimation(animation)
                oldItem.binding.selectableView.isSelected = false
            }
        }
        adapter.selectedChannelId = newItemId
        // Sets isSelected on every ChannelItem whose id matches newItemId and clears it on all
        // others.
        adapter.differ.currentList.forEach {
            if (it is ChannelSelectorAdapter.ChannelSelectorItem.ChannelItem) {
                it.isSelected = it.id == newItemId
            }
        }
        viewHolder.itemView.isSelected = true
        if (channelItem.isExpandable) {
            val viewHolder = viewHolder
            val animation =
                ResizeWidthAnimation(
                    viewHolder.binding.root,
                    adapter.expandedWidth.value,
                )
            // The flag is true only when the tapped channel is the list's last entry; a last entry
            // that is not a ChannelItem compares against null and gives false.
            animation.setAnimationListener(
                ExpandAnimationListener(
                    channelItem.id == adapter.differ.currentList.last().let { if (it is ChannelSelectorAdapter.ChannelSelectorItem.ChannelItem) it.id else null },
                    adapter,
                ),
            )
            animation.duration = 100
            viewHolder.binding.root.startAnimation(animation)
        }
        // Passes false for a new selection, unlike the true sent when an already expanded channel
        // is tapped again.
        adapter.onChannelClick(channelItem.id, false)
    }
}
