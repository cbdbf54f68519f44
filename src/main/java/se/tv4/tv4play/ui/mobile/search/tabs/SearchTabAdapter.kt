/*
 * Shows search tabs in a RecyclerView, each row with a title, a hit count and an indicator on the
 * row whose position equals selectedPosition. New tab lists come in through items, and ListAdapter
 * diffs them with diffCallback, matching tabs by title. A click on a row sends that row's current
 * adapter position to onTabSelected.
 */
package se.tv4.tv4play.ui.mobile.search.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.search.SearchFragmentCallback
import se.tv4.tv4playtab.databinding.CellSearchTabsTabBinding

class SearchTabAdapter(internal val onTabClick: SearchFragmentCallback)
    : ListAdapter<SearchTab, SearchTabAdapter.TabViewHolder>(diffCallback) {

    /**
     * Each row compares its own adapter position with this value when it is bound, so a new value
     * shows only on rows that are bound after the change.
     */
    var selectedPosition: Int = 0

    private val onTabSelected = StateObserver(this, 12)

    /** The tabs shown; setting them diffs against the current ones. */
    var items: List<SearchTab>
        get() = currentList
        set(value) = submitList(value)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.cell_search_tabs_tab, parent,
                false
        ))
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val searchTab = getItem(position)

        // The holder reports the position of the clicked tab
        holder.bind(searchTab, selectedPosition) { clickedPosition -> onTabSelected(clickedPosition) }
    }

    companion object {
        val diffCallback = object: DiffUtil.ItemCallback<SearchTab>() {
            override fun areContentsTheSame(oldItem: SearchTab, newItem: SearchTab): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: SearchTab, newItem: SearchTab): Boolean {
                // Tabs are matched by title alone, so a tab whose hits go from 5 to 7 is updated
                // in place, and two tabs with the same title count as one item.
                return oldItem.title == newItem.title
            }

        }
    }

    class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = CellSearchTabsTabBinding.bind(view)

        fun bind(tab: SearchTab, selectedPosition: Int, onTabClick: (Int) -> Unit) {
            binding.tabLabel.text = tab.title
            // Counts of 100 or more are capped, so 150 shows "99+" while 99 shows "99".
            binding.hitsLabel.text = if (tab.hits >= 100) { "99+" } else tab.hits.toString()

            binding.isFocusedIndicator.setVisible(bindingAdapterPosition == selectedPosition)

            // The position is read at click time, not at bind time, so it follows any moves made
            // since the row was bound.
            binding.root.setOnClickListener { onTabClick(bindingAdapterPosition) }
        }
    }
}
