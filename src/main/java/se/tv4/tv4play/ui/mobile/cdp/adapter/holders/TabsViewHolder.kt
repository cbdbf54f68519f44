/*
 * Shows a horizontal row of tabs for the CDP page and marks the selected one. `bindTabs` stores
 * the latest tabs item and sets up the inner RecyclerView and its CdpTabsTabAdapter only once per
 * holder. When a tab is tapped, it is written into that stored item's `selectedTab`, the list is
 * resubmitted so the indicator moves, and the tap is forwarded to the caller. `updateTabs` needs
 * `tabAdapter`, so it works only after a first `bindTabs`.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.view.setVisibleOrInvisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.decorators.CdpTabsItemDecoration
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4playtab.databinding.CellCdpTabsBinding
import se.tv4.tv4playtab.databinding.CellCdpTabsTabBinding

class TabsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = CellCdpTabsBinding.bind(view)

    /**
     * Assigned only on the first bind, when the inner RecyclerView still has no adapter.
     */
    private lateinit var tabAdapter: CdpTabsTabAdapter

    /** The tabs item of the latest bind, which a tab click updates. */
    private lateinit var tabsData: CdpPageItem.TabsItem

    fun bindTabs(
        tabsData: CdpPageItem.TabsItem,
        onTabClickListener: (CdpTabViewHolderData) -> Unit,
    ) {
        this.tabsData = tabsData
        with(binding.tabsRecyclerView) {
            // Set up only once, so a rebind adds no second decoration; the click lambda reads the
            // `tabsData` field, so later binds redirect it to the newest item.
            if (adapter == null) {
                tabAdapter = CdpTabsTabAdapter(
                    onTabClickListener = { cdpTabViewHolderData ->
                        this@TabsViewHolder.tabsData.selectedTab = cdpTabViewHolderData.tab
                        updateTabs(this@TabsViewHolder.tabsData)
                        onTabClickListener(cdpTabViewHolderData)
                    },
                )
                layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
                addItemDecoration(CdpTabsItemDecoration())
                adapter = tabAdapter
            }
        }
        updateTabs(tabsData)
    }

    /**
     * For tabs [A, B, C] with B selected, this submits (A, false), (B, true), (C, false); DiffUtil
     * then redraws only the rows whose focus changed.
     */
    internal fun updateTabs(tabsData: CdpPageItem.TabsItem) {
        tabAdapter.submitList(
            tabsData.tabs.map {
                CdpTabViewHolderData(
                    it,
                    it == tabsData.selectedTab,
                )
            },
        )
    }

    data class CdpTabViewHolderData(val tab: CdpPageTab, val isFocused: Boolean)

    class CdpTabsTabAdapter(
        private val onTabClickListener: (CdpTabViewHolderData) -> Unit,
    ) : ListAdapter<CdpTabViewHolderData, RecyclerView.ViewHolder>(diffCallback) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return TabViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.cell_cdp_tabs_tab,
                    parent,
                    false,
                ),
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because `onCreateViewHolder` creates only TabViewHolder.
            val viewHolder = holder as TabViewHolder
            val tabData = getItem(position)
            with(viewHolder.binding) {
                tabLabel.setText(tabData.tab.stringRes)
                tabLabel.isSelected = tabData.isFocused
                // Invisible, not gone, so the label keeps its place whether or not the indicator
                // shows.
                isFocusedIndicator.setVisibleOrInvisible(tabData.isFocused)
            }
            // The listener captures this position's data as bound, including its old focus flag.
            viewHolder.binding.root.setOnClickListener { onTabClickListener(tabData) }
        }

        companion object {
            /**
             * Rows match by tab alone, while contents compare the whole data class, so a change in
             * focus rebinds the matching row without replacing it.
             */
            private val diffCallback = object : DiffUtil.ItemCallback<CdpTabViewHolderData>() {
                override fun areItemsTheSame(oldItem: CdpTabViewHolderData, newItem: CdpTabViewHolderData) =
                    oldItem.tab == newItem.tab

                override fun areContentsTheSame(oldItem: CdpTabViewHolderData, newItem: CdpTabViewHolderData) =
                    oldItem == newItem
            }
        }
    }

    class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = CellCdpTabsTabBinding.bind(view)
    }
}
