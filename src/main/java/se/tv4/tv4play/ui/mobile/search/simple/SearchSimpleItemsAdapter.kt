/*
 * Shows a mixed list of search results, section headers and a loading row in a RecyclerView, and
 * lets DiffUtil work out the changes between lists passed to submitList. Each SearchItem reports a
 * viewType number. getItemViewType hands that number to onCreateViewHolder, which inflates the
 * matching binding into a holder. onBindViewHolder then picks its branch by holder class and casts
 * the item at that position to the matching subtype. Result rows share the click handler passed to
 * the constructor.
 */
package se.tv4.tv4play.ui.mobile.search.simple

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.search.common.SearchHistorySectionHeaderViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.SearchLoadMoreViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchSectionHeaderViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchSimpleClipViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchSimplePageViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchSimpleProgramViewHolder
import se.tv4.tv4play.ui.mobile.search.common.SearchSimpleSportEventViewHolder
import se.tv4.tv4playtab.databinding.CellLoadingMoreBinding
import se.tv4.tv4playtab.databinding.CellSearchHistorySectionHeaderBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleClipBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimplePageBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleProgramBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleSportEventBinding
import se.tv4.tv4playtab.databinding.CellSearchSectionHeaderBinding

/**
 * The adapter holds no list of its own, so items reach it only through ListAdapter.submitList.
 */
internal class SearchSimpleItemsAdapter(
    onItemClick: CdpClickHandler,
    private val onLoadMore: (() -> Unit)?
) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * areItemsTheSame uses isSameItem to match a row across two lists even when its data
         * changed. areContentsTheSame uses equality, so a matched row is rebound only when equals
         * reports a difference.
         */
        val diffCallback: DiffUtil.ItemCallback<SearchItem> = object : DiffUtil.ItemCallback<SearchItem>() {
            override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean = oldItem.isSameItem(newItem)

            override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean = oldItem == newItem
        }
    }

    /**
     * Keeps the constructor's handler visible inside the module, in addition to its use when
     * binding rows.
     */
    internal val onItemClick: CdpClickHandler = onItemClick

    /**
     * The number returned here is the viewType that onCreateViewHolder receives. Each SearchItem
     * subtype's viewType must therefore equal the number of its holder in that when.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders with no branch here, such as the loading-more holder, are created but never
        // bound.
        when (holder) {
            is SearchSimpleProgramViewHolder -> {
                // This cast holds only because this item's viewType produced this holder class. A
                // mismatch between viewType and subtype throws ClassCastException at bind time.
                val item = getItem(position) as SearchItem.SearchProgramItem
                holder.setup(item, onItemClick)
            }
            is SearchSimpleClipViewHolder -> {
                val item = getItem(position) as SearchItem.SearchClipItem
                holder.setup(item, onItemClick)
            }
            is SearchSimpleSportEventViewHolder -> {
                val item = getItem(position) as SearchItem.SearchSportEventItem
                holder.setup(item, onItemClick)
            }
            is SearchSimplePageViewHolder -> {
                val item = getItem(position) as SearchItem.SearchPageItem
                // Page rows take a one-argument callback, so the two-argument handler is adapted
                // here with null as its second argument.
                holder.setup(item) { pageItem -> onItemClick(pageItem, null) }
            }
            is SearchSectionHeaderViewHolder -> {
                val item = getItem(position) as SearchItem.SearchSectionHeader
                holder.render(item)
            }
            is SearchHistorySectionHeaderViewHolder -> {
                val item = getItem(position) as SearchItem.SearchHistorySectionHeader
                holder.setupClearHistoryButton(item) { onLoadMore?.invoke() }
            }
        }
    }

    // View types as reported by SearchItem.viewType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // For example, an item reporting viewType 2 gets a sport event holder. Any number outside
        // 0 to 6 throws IllegalArgumentException.
        return when (viewType) {
            0 -> SearchSimpleProgramViewHolder(
                CellSearchResultSimpleProgramBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            1 -> SearchSimpleClipViewHolder(
                CellSearchResultSimpleClipBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            2 -> SearchSimpleSportEventViewHolder(
                CellSearchResultSimpleSportEventBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            3 -> SearchSimplePageViewHolder(
                CellSearchResultSimplePageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            4 -> createLoadingMoreViewHolder(parent)
            5 -> createSearchSectionHeaderViewHolder(parent)
            6 -> createSearchHistorySectionHeaderViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    /**
     * Like every creator here, this inflates with attachToParent false because RecyclerView
     * attaches the view itself. Passing parent lets the inflated root take its layout params from
     * the RecyclerView.
     */
    private fun createSearchHistorySectionHeaderViewHolder(parent: ViewGroup): SearchHistorySectionHeaderViewHolder {
        return SearchHistorySectionHeaderViewHolder(
            CellSearchHistorySectionHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    private fun createSearchSectionHeaderViewHolder(parent: ViewGroup): SearchSectionHeaderViewHolder {
        return SearchSectionHeaderViewHolder(
            CellSearchSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    private fun createLoadingMoreViewHolder(parent: ViewGroup): SearchLoadMoreViewHolder {
        return SearchLoadMoreViewHolder(CellLoadingMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

}
