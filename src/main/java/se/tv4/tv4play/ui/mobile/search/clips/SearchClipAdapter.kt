/*
 * Shows clip search results in a RecyclerView, with clip cards and a load-more cell chosen by each
 * item's viewType. ListAdapter diffs each submitted list with itemDiffCallback. Each clip card is
 * bound to click and more-button callbacks that the owner passes in. While binding, the card's
 * view holder builds tracking metadata and stores an impression event, which it then reports as an
 * ImpressionProvider.
 */
package se.tv4.tv4play.ui.mobile.search.clips

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.SearchLoadMoreViewHolder
import se.tv4.tv4playtab.databinding.CellLoadingMoreBinding
import se.tv4.tv4playtab.databinding.CellSearchResultClipBinding

class SearchClipAdapter(
    private val onItemClick: (SearchItem.SearchClipItem, ClickEvent) -> Unit,
    private val onMoreClick: (SearchItem.SearchClipItem, AssetMetaData) -> Unit
) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(itemDiffCallback) {

    /**
     * The item itself supplies the view type, so onCreateViewHolder only needs to recognise the
     * type codes that SearchItem reports.
     */
    override fun getItemViewType(position: Int) = getItem(position).viewType

    // View types as reported by SearchItem.viewType: 1 is a clip, 4 is the load-more cell
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            1 -> SearchClipViewHolder(
                CellSearchResultClipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            4 -> SearchLoadMoreViewHolder(
                CellLoadingMoreBinding.inflate(LayoutInflater.from(parent.context), parent)
            )
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }

    /**
     * Only clip holders get data here; a SearchLoadMoreViewHolder is left unbound, so the
     * load-more cell shows the same thing at every position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        when (holder) {
            is SearchClipViewHolder -> holder.bind(
                item = getItem(position) as SearchItem.SearchClipItem,
                onClick = onItemClick,
                onMoreClick = onMoreClick
            )
            else -> Unit
        }

    /**
     * A holder that has never been bound has a null impressionEvent, so getImpressions returns
     * null for it instead of an empty list.
     */
    class SearchClipViewHolder(val binding: CellSearchResultClipBinding) :
        RecyclerView.ViewHolder(binding.root), ImpressionProvider {

        /**
         * This is replaced on every bind, so a recycled holder reports the impression for the clip
         * it currently shows, not for an earlier one.
         */
        var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

        override fun getImpressions(): List<ImpressionEvent.AssetImpressionEvent>? =
            impressionEvent?.let { listOf(it) }

        fun bind(
            item: SearchItem.SearchClipItem,
            onClick: (SearchItem.SearchClipItem, ClickEvent) -> Unit,
            onMoreClick: (SearchItem.SearchClipItem, AssetMetaData) -> Unit
        ) {
            // A single metadata object feeds the impression event, the click event and the
            // more-button callback, so all three carry the same panel, asset id and search query.
            AssetMetaData(panel = PanelMetaData("/search", null, item.sectionTitle, -1),
                          asset = item.asset.id,
                          searchString = item.searchQuery).also {
                // The cast assumes toImpressionEvent yields the asset subtype for asset metadata;
                // getImpressions is typed to that subtype.
                impressionEvent = it.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
                val clickEvent = it.toClickEvent()

                with(binding.programCard) {
                    onCardClicked = {
                        onClick(item, clickEvent)
                    }
                    // The lambda's own argument is ignored, and the more callback gets the
                    // AssetMetaData built above, passed as the also-receiver it.
                    onCardMoreButtonClicked = { _ ->
                        onMoreClick(item, it)
                    }

                    // The calendar is passed as a lambda, so bindClip decides when to read the
                    // current GMT time.
                    bindClip(clip = item.asset, showMoreAction = true) { DateTimeUtils.gmtCalendar() }
                }
            }
        }
    }

    companion object {
        /**
         * Items are matched with isSameItem, and their contents are compared with equals, so only
         * items that changed are rebound.
         */
        private val itemDiffCallback = object : DiffUtil.ItemCallback<SearchItem>() {
            override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean
                = oldItem.isSameItem(newItem)

            override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean
                = oldItem == newItem
            }
    }
}
