/*
 * Adapts the fragment's SearchItem list to RecyclerView rows. Each item's viewType picks the
 * holder: a sport event card or a load-more cell. Binding a sport event builds tracking metadata,
 * from which an impression event is stored on the holder for impression tracking and a click event
 * is captured in the card's click callback, which passes both to the fragment's onClick. The
 * load-more cell needs no binding. Diffing relies on SearchItem's isSameItem and equality.
 */
package se.tv4.tv4play.ui.mobile.search.sports

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.bindSportEvent
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.SearchLoadMoreViewHolder
import se.tv4.tv4playtab.databinding.CellLoadingMoreBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSportEventBinding

@StabilityInferred(parameters = 0)
class SearchSportEventsAdapter(private val onClick: (SearchItem.SearchSportEventItem, ClickEvent) -> Unit) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(diffCallback) {

    override fun getItemViewType(position: Int): Int {
        // The value must be one that onCreateViewHolder handles, or creating the holder throws.
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SearchSportEventViewHolder -> {
                // This cast holds because only type 2 creates a SearchSportEventViewHolder.
                val item = getItem(position) as SearchItem.SearchSportEventItem
                val sportEvent = item.asset

                // Every result uses page name "/search", no panel id and row index -1, with the
                // section title and query copied from the item.
                val assetMetaData = AssetMetaData(
                    panelMetaData = PanelMetaData(
                        pageName = "/search",
                        panelId = null,
                        panelTitle = item.sectionTitle,
                        panelRowIndex = -1,
                    ),
                    assetId = sportEvent.id,
                    searchTerm = item.searchQuery,
                )
                // The cast throws if the metadata yields any other impression type.
                holder.impressionEvent = assetMetaData.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
                // Built at bind time and captured, so a click reports the metadata of the item
                // that was last bound to this holder.
                val clickEvent = assetMetaData.toClickEvent()

                holder.binding.programCard.apply {
                    // Reassigned on every bind because holders are reused and the previous lambda
                    // would point at an old item.
                    onCardClicked = { onClick(item, clickEvent) }
                    // The card gets a GMT calendar from the lambda for its date handling.
                    bindSportEvent(sportEvent) { DateTimeUtils.gmtCalendar() }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types: 2 is a sport event, 4 is the load-more cell
        return when (viewType) {
            2 -> {
                val binding = CellSearchResultSportEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SearchSportEventViewHolder(binding)
            }
            4 -> {
                val binding = CellLoadingMoreBinding.inflate(LayoutInflater.from(parent.context), parent)
                SearchLoadMoreViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    @StabilityInferred(parameters = 0)
    class SearchSportEventViewHolder(val binding: CellSearchResultSportEventBinding) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {

        /**
         * Null until the holder's first bind, so getImpressions returns null for a holder that was
         * never bound.
         */
        var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

        override fun getImpressions() = impressionEvent?.let { listOf(it) }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<SearchItem>() {
            // Identity comes from isSameItem, so a row whose content changed is updated rather
            // than removed and re-added.
            override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem) = oldItem.isSameItem(newItem)

            // Relies on SearchItem equality; equal items are not rebound.
            override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem) = oldItem == newItem
        }
    }
}
