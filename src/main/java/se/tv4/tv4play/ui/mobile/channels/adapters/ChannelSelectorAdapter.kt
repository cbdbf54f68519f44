/*
 * Holds the channel-logo list in an AsyncListDiffer, so the list is diffed off the main thread.
 * Submitting a list records which channel is marked selected. Binding sizes each cell: a selected,
 * expandable channel gets the expanded width and every other cell the collapsed one. Both widths
 * are computed lazily, once, on first use. Clicks go through a listener that is given the adapter,
 * the item and the holder.
 */
package se.tv4.tv4play.ui.mobile.channels.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellChannelSelectorItemBinding

/**
 * The row of channel logos above the channels tableau. A tap selects the channel (and widens an
 * expandable one) and reports it to [onChannelClick] with the channel id and whether the selected
 * channel was tapped again.
 */
class ChannelSelectorAdapter(
    val onChannelClick: (String, Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    sealed class ChannelSelectorItem {
        data class ChannelItem(
            val id: String,
            val imageUrl: String,
            val isExpandable: Boolean,
        ) : ChannelSelectorItem() {
            /**
             * Declared outside the constructor, so data-class equals and hashCode ignore it. This
             * is why the diff callback compares it separately.
             */
            var isSelected: Boolean = false
        }
    }

    class ChannelItemViewHolder(val binding: CellChannelSelectorItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Its current list is what getItemCount and onBindViewHolder read. After submitList, it can
     * still show the old list until the diff finishes.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Set to null when no item in the submitted list is marked selected. If several are marked,
     * the first one wins.
     */
    var selectedChannelId: String? = null

    /**
     * Only non-null while the adapter is attached to a RecyclerView.
     */
    var listView: RecyclerView? = null

    val collapsedWidth: Lazy<Int> = lazy(ItemWidthFunction(this, 0))
    val expandedWidth: Lazy<Int> = lazy(ItemWidthFunction(this, 1))

    fun submitList(list: List<ChannelSelectorItem>) {
        // Set before the list is diffed, so selectedChannelId reflects the new list even while the
        // old one is still displayed.
        selectedChannelId = list.firstOrNull { it is ChannelSelectorItem.ChannelItem && it.isSelected }
            ?.let { (it as ChannelSelectorItem.ChannelItem).id }
        differ.submitList(list)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        listView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        listView = null
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ChannelItemViewHolder(CellChannelSelectorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = differ.currentList[position] as ChannelSelectorItem.ChannelItem
        holder as ChannelItemViewHolder
        // Changes the width on the existing layout params. Because holders are recycled, every
        // bind must set the width, or a cell would keep the width of the item it showed before.
        holder.binding.root.layoutParams.width =
            if (item.isSelected && item.isExpandable) expandedWidth.value else collapsedWidth.value
        holder.binding.selectableView.isSelected = item.isSelected
        holder.itemView.isSelected = item.isSelected
        ImageRender.loadImage(holder.itemView.context, holder.binding.channelLogo, item.imageUrl)
        holder.itemView.setOnClickListener(ChannelItemClickListener(this, item, holder))
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ChannelSelectorItem>() {
            // Items match by channel id, so a change in logo or selection updates a cell in place
            // rather than moving it.
            override fun areItemsTheSame(oldItem: ChannelSelectorItem, newItem: ChannelSelectorItem): Boolean =
                oldItem is ChannelSelectorItem.ChannelItem && newItem is ChannelSelectorItem.ChannelItem &&
                    oldItem.id == newItem.id

            // Equality alone misses isSelected. Without the second check, a selection change would
            // not trigger a rebind, and the highlight and width would not change.
            override fun areContentsTheSame(oldItem: ChannelSelectorItem, newItem: ChannelSelectorItem): Boolean =
                oldItem == newItem &&
                    (oldItem as? ChannelSelectorItem.ChannelItem)?.isSelected ==
                    (newItem as? ChannelSelectorItem.ChannelItem)?.isSelected
        }
    }
}
