/*
 * Binds tab list items to cells that show a title and an optional hit count, and dims unselected
 * tabs. Clicks and focus are forwarded to each item's own callbacks. Gaining focus also reports
 * the focused adapter position through onItemFocus, which the owning list view sets. The shared
 * diffCallback matches items by title and compares their contents by data class equality.
 */
package se.tv4.tv4play.ui.tv.lists.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem
import se.tv4.tv4playtab.databinding.CellTv4MultipleListTabItemBinding

class TV4TabAdapter(callback: DiffUtil.ItemCallback<TV4TabListItem>) :
    ListAdapter<TV4TabListItem, RecyclerView.ViewHolder>(callback) {

    /**
     * When this is null, focused positions are not reported, but each item's onFocus still runs.
     */
    var onItemFocus: ((position: Int) -> Unit)? = null

    lateinit var tabsMode: TV4TabsMode

    inner class TV4TabViewHolder(val binding: CellTv4MultipleListTabItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CellTv4MultipleListTabItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return TV4TabViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates TV4TabViewHolder.
        holder as TV4TabViewHolder
        val item = getItem(position)
        with(holder.binding) {
            tabLabel.text = item.title

            // Selected tabs draw at full opacity and other tabs at half, and the value applies to
            // both labels.
            val alphaSelected = if (item.isSelected) 1.0f else 0.5f

            tabLabel.alpha = alphaSelected

            with(hitsLabel) {
                val hits = item.hits
                if (hits != null) {
                    // Counts are capped for display, so 42 shows as "42" and 100 or more shows as
                    // "99+".
                    text = if (hits < 100) hits.toString() else "99+"
                    alpha = alphaSelected
                    show()
                } else {
                    // A null count hides the badge, so a reused cell does not keep an earlier
                    // count.
                    hide()
                }
            }

            val clickListener = View.OnClickListener {
                item.onClick?.invoke()
            }

            with(root) {
                setOnClickListener(clickListener)

                // The listener captures the item bound here, and only gaining focus triggers
                // callbacks.
                setOnFocusChangeListener { _, hasFocus ->
                    // Report the focused tab position to the list owner
                    if (hasFocus) {
                        // This is the cell's current adapter position, read when focus arrives.
                        val focusedPosition = holder.adapterPosition
                        // The position is NO_POSITION while the holder has no valid adapter
                        // position, and then only the item's onFocus runs.
                        if (focusedPosition != RecyclerView.NO_POSITION) {
                            onItemFocus?.invoke(focusedPosition)
                        }
                        item.onFocus?.invoke()
                    }
                }
            }
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TV4TabListItem>() {
            override fun areItemsTheSame(
                oldItem: TV4TabListItem,
                newItem: TV4TabListItem
            ): Boolean {
                // Tabs are matched by title alone, so two tabs sharing a title count as the same
                // item.
                return oldItem.title == newItem.title
            }

            override fun areContentsTheSame(
                oldItem: TV4TabListItem,
                newItem: TV4TabListItem
            ): Boolean {
                // Data class equality covers sectionId, title, hits and isSelected but not onClick
                // or onFocus, so a change of callbacks alone triggers no rebind.
                return oldItem == newItem
            }
        }
    }
}
