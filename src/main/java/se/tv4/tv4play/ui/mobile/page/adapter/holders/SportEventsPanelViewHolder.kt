/*
 * Shows a titled row of sport events inside a content page and reports its impressions. bindPanel
 * sets the title and the optional show-all button, then keeps or rebuilds the nested list adapter.
 * It then submits one card item per event, plus a trailing load-more item when another page
 * exists. The nested adapter picks between event cards and a load-more cell by view type, and
 * gives each event card asset metadata for impression tracking. The holder remembers the last
 * bound panel and metadata; these decide whether the adapter is reused and also feed
 * getImpressions.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.bindSportEvent
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.canPaginate
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemPlayableAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding

internal class SportEventsPanelViewHolder(
    itemView: View,
    internal val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val onShowAllClick: ((SportEventsPanel, PanelMetaData?) -> Unit)?,
    internal val onItemClick: (SportEvent, SportEventsPanel) -> Unit,
    private val onLoadMorePanelItems: ((String) -> Unit),
) : ViewHolder(itemView), ImpressionProvider {

    private val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * Both stay null until the first bind; after that they let the next bindPanel tell whether a
     * recycled view still shows the same panel.
     */
    private var boundPanel: SportEventsPanel? = null
    private var boundMetaData: PanelMetaData? = null

    /**
     * The panel impression comes first, and only when metadata was bound. It is followed by
     * whatever collectImpressionAssets gathers from the nested list.
     */
    override fun getImpressions() = listOfNotNull(boundMetaData?.toImpressionEvent()) + binding.items.collectImpressionAssets()

    fun bindPanel(
        panel: SportEventsPanel,
        metaData: PanelMetaData?,
    ) {
        binding.title.text = panel.title
        binding.showAll.apply {
            // The button is visible only when a callback exists and the panel can paginate. The
            // listener is still set whenever the callback exists, even if the button is hidden.
            setVisible(onShowAllClick != null && panel.canPaginate())
            if (onShowAllClick != null) {
                setOnClickListener {
                    onShowAllClick.invoke(panel, metaData)
                }
            }
        }
        // The existing adapter is kept only when both the panel id and the metadata equal the
        // previous bind's values. For example, a holder last bound to panel "a" that now receives
        // panel "b" gets a new adapter. That new adapter captures this bind's panel and metadata
        // in its callbacks and is wired to the list with tracking.
        val adapter = (binding.items.adapter?.run {
            // otherwise this is a recycled view with different data, drop the adapter and recreate
            takeIf {
                panel.id == boundPanel?.id && boundMetaData == metaData
            }
        } as? SportEventsPanelItemsAdapter ?: SportEventsPanelItemsAdapter(
            trackingManager,
            metaData,
            { sportEvent -> onItemClick(sportEvent, panel) },
            onLoadMorePanelItems
        ).also {
            binding.items.setupAssetsPanelList(it, trackingManager, impressionCache)
        })
        // Events keep their order and are followed by at most one load-more item. For example,
        // three events with a next page give four items.
        adapter.submitList(buildList {
            panel.content.items.forEach {
                add(SportEventsPanelItemsAdapter.SportEventsPanelItem.SportEventItem(it))
            }
            if (panel.content.pagination.hasNextPage) {
                add(SportEventsPanelItemsAdapter.SportEventsPanelItem.LoadMoreItem(panel))
            }
        })

        // These are stored after submitting, so the reuse check at the next bind compares against
        // this bind.
        boundPanel = panel
        boundMetaData = metaData
    }

    /**
     * The metadata and callbacks are fixed at construction, which is why bindPanel builds a new
     * adapter whenever the metadata or panel changes.
     */
    internal class SportEventsPanelItemsAdapter(
        internal val trackingManager: TrackingManager,
        private val metaData: PanelMetaData?,
        private val onClick: (SportEvent) -> Unit,
        private val onLoadMore: ((String) -> Unit),
    ) : ListAdapter<SportEventsPanelItemsAdapter.SportEventsPanelItem, ViewHolder>(diffCallback) {

        /**
         * Each id is used as the RecyclerView view type, both in getItemViewType and in
         * onCreateViewHolder.
         */
        enum class SportEventPanelItemType(val id: Int) {
            SPORT_EVENT(0),
            LOAD_MORE(1)
        }

        sealed class SportEventsPanelItem(open val type: SportEventPanelItemType) {
            data class SportEventItem(
                val sportEvent: SportEvent,
            ) : SportEventsPanelItem(SportEventPanelItemType.SPORT_EVENT)

            data class LoadMoreItem(
                val panel: SportEventsPanel,
            ) : SportEventsPanelItem(SportEventPanelItemType.LOAD_MORE)
        }

        override fun getItemViewType(position: Int): Int = getItem(position).type.id

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                SportEventPanelItemType.SPORT_EVENT.id -> {
                    val sportEvent = (getItem(position) as SportEventsPanelItem.SportEventItem).sportEvent
                    val viewHolder = holder as SportEventViewHolder
                    // When the panel has no metadata this stays null, so the card reports no
                    // impression.
                    val assetMetaData = metaData?.createAssetMetaData(sportEvent, null)
                    viewHolder.assetMetaData = assetMetaData
                    viewHolder.binding.card.apply {
                        // The click reports the event bound most recently, because the lambda is
                        // replaced on every bind.
                        onCardClicked = {
                            viewHolder.onClick(sportEvent)
                        }
                        // The card is bound with a calendar supplier from
                        // DateTimeUtils.gmtCalendar.
                        bindSportEvent(sportEvent) { DateTimeUtils.gmtCalendar() }
                    }
                }
                SportEventPanelItemType.LOAD_MORE.id -> {
                    // The load-more cell receives only the panel id, which reaches onLoadMore
                    // through PanelLoadMoreViewHolder.
                    val panel = (getItem(position) as SportEventsPanelItem.LoadMoreItem).panel
                    (holder as PanelLoadMoreViewHolder).bind(panel.id, true)
                }

                else -> throw IllegalArgumentException("Unknown item type")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
            SportEventPanelItemType.SPORT_EVENT.id -> {
                SportEventViewHolder(
                    binding = CellContentPageItemPlayableAssetBinding.inflate(LayoutInflater.from(parent.context), parent),
                    trackingManager = trackingManager,
                    onClick = onClick
                )
            }

            SportEventPanelItemType.LOAD_MORE.id -> {
                PanelLoadMoreViewHolder(
                    binding = CellContentPageItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent),
                    onLoadMore = onLoadMore,
                )
            }

            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }

        /**
         * assetMetaData is set on every bind in onBindViewHolder. getImpressions returns a
         * one-element list, or null when there is no metadata.
         */
        internal class SportEventViewHolder(
            val binding: CellContentPageItemPlayableAssetBinding,
            internal val trackingManager: TrackingManager,
            val onClick: (SportEvent) -> Unit,
        ) : ViewHolder(binding.root), ImpressionProvider {
            var assetMetaData: AssetMetaData? = null
            override fun getImpressions() = assetMetaData?.toImpressionEvent()?.let(::listOf)
        }

        private companion object {
            val diffCallback = object : DiffUtil.ItemCallback<SportEventsPanelItem>() {

                // This relies on data-class equality, so two event items match only when their
                // whole SportEvent objects are equal, and load-more items match by panel. As a
                // result, an event whose fields changed counts as a different item.
                override fun areItemsTheSame(oldItem: SportEventsPanelItem, newItem: SportEventsPanelItem) = newItem == oldItem

                // Only two event items with the same event id count as unchanged; a load-more item
                // always counts as changed.
                override fun areContentsTheSame(oldItem: SportEventsPanelItem, newItem: SportEventsPanelItem) = when {
                    newItem is SportEventsPanelItem.SportEventItem && oldItem is SportEventsPanelItem.SportEventItem -> {
                        newItem.sportEvent.id == oldItem.sportEvent.id
                    }

                    else -> false
                }
            }
        }
    }
}
