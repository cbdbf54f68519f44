/*
 * Shows program search results as a grid of cards plus an optional load-more cell, driven by the
 * SearchItem lists submitted through ListAdapter. Each item's viewType picks the holder built in
 * onCreateViewHolder, and onBindViewHolder fills only program holders. While binding, it builds
 * tracking metadata for the asset and parks the impression event on the holder for the impression
 * tracker to read. It also captures a click event that goes to onClick with the item when the card
 * is tapped.
 */
package se.tv4.tv4play.ui.mobile.search.programs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.SearchLoadMoreViewHolder
import se.tv4.tv4playtab.databinding.CellLoadingMoreBinding
import se.tv4.tv4playtab.databinding.CellSearchResultProgramBinding

/**
 * RecyclerView.Adapter for program search results (movies and series), with a
 * trailing cell shown while more results are loading.
 */
class SearchProgramAdapter(
    val onClick: (SearchItem, ClickEvent) -> Unit
) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * DiffUtil matches rows by isSameItem and redraws a matched row only when the old and new
         * items are not equal.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<SearchItem>() {
            override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean {
                return oldItem.isSameItem(newItem)
            }

            override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Returns the item's own viewType, so every viewType a SearchItem can report needs a branch in
     * onCreateViewHolder, or creation throws.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders other than SearchProgramViewHolder, such as the load-more holder, get nothing
        // bound.
        when (holder) {
            is SearchProgramViewHolder -> {
                // The cast holds because this holder type is only created for view type 0, which
                // is the viewType of the item at this position.
                val item = getItem(position) as SearchItem.SearchProgramItem
                val program = item.asset
                // Tracking data is rebuilt on every bind: the panel is /search, carrying the
                // item's section title and -1 as its last argument, and the asset id and search
                // query identify the result.
                onClick.let { onClick ->
                    val assetMetaData = AssetMetaData(
                        panelMetaData = PanelMetaData("/search", null, item.sectionTitle, -1),
                        assetId = program.id,
                        searchTerm = item.searchQuery
                    )

                    // The impression is stored on the holder rather than sent, so getImpressions
                    // reports the asset only once it is bound; the cast throws if
                    // toImpressionEvent returns another event type.
                    holder.impressionEvent = assetMetaData.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
                    val clickEvent = assetMetaData.toClickEvent()

                    // The lambda is replaced on each bind, so a recycled card reports the item and
                    // click event from its latest bind.
                    holder.binding.programCard.onCardClicked = {
                        onClick(item, clickEvent)
                    }
                }

                // Only Movie and Series are drawn; movies also get a lambda that reads the current
                // time whenever it is called.
                when (program) {
                    is Movie -> {
                        holder.binding.programCard.bindMovie(program) { System.currentTimeMillis() }
                    }

                    is Series -> {
                        holder.binding.programCard.bindSeries(program)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding =
                    CellSearchResultProgramBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SearchProgramViewHolder(
                    binding = binding
                )
            }

            // View type 4 yields the load-more cell, which onBindViewHolder leaves untouched.
            4 -> {
                val binding = CellLoadingMoreBinding.inflate(LayoutInflater.from(parent.context), parent)
                SearchLoadMoreViewHolder(binding)
            }

            else -> {
                throw IllegalArgumentException("Unknown view type $viewType")
            }
        }
    }

    class SearchProgramViewHolder(
        val binding: CellSearchResultProgramBinding
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

        /**
         * Null until the first bind, otherwise a one-element list with the bound asset's
         * impression.
         */
        override fun getImpressions() = impressionEvent?.let { listOf(it) }
    }
}
