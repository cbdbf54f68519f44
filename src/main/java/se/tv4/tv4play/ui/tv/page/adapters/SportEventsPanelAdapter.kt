/*
 * Feeds a sport events panel into a category page list that mixes event cards with a load-more
 * cell. Each SportEventsPanelItem carries a type whose id getItemViewType returns, and
 * onCreateViewHolder switches on that id to build either a full-description card holder or a
 * loading cell. Event holders keep the asset metadata of their last bound event, which both click
 * tracking and getImpressions read. bindPanel has to run before holders are created, because each
 * event holder copies the focus handler once, at creation.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindSportEvent
import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier
import java.util.Calendar
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

class SportEventsPanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    private val onClick: (SportEvent) -> Unit,
    private val onSportEventFocused: (SportEvent) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val trackingManager: TrackingManager,
) : CategoryPageAdapter<SportEventsPanelAdapter.SportEventsPanelItem, ViewHolder>(
    panelId,
    panelMetaData,
    diffCallback
) {

    /**
     * Starts as a no-op and is replaced by bindPanel; holders created earlier keep the no-op,
     * since onCreateViewHolder passes the current value, not a reference to this field.
     */
    private var viewHolderFocusHandler: (Int) -> Unit = {}

    override fun bindPanel(
        onViewHolderFocused: (Int) -> Unit,
    ) {
        viewHolderFocusHandler = onViewHolderFocused
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a LoadMoreItem gives LOAD_MORE's id of 1, which onCreateViewHolder maps to
        // a LoadMoreViewHolder.
        return getItem(position).type.id
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is SportEventViewHolder) {
            val item = getItem(position) as SportEventsPanelItem.SportEventItem
            val sportEvent = item.sportEvent
            // A new supplier is made on every bind; its result is cast to Calendar below, and that
            // cast throws if the supplier returns any other type.
            val fallback = FallbackValueSupplier(15)
            // Stored before the card callbacks are set, so click tracking and getImpressions
            // use the item that was bound last.
            holder.assetMetaData = holder.panelMetaData.createAssetMetaData(
                asset = sportEvent,
                searchTerm = null
            )
            // All card callbacks are reassigned on every bind, so a recycled card acts on the
            // event it now shows and not on the one it showed before.
            holder.card.apply {
                // Tracks the click only when metadata exists, then calls onClicked either way.
                onCardClicked = {
                    holder.assetMetaData?.let { holder.trackingManager.trackEvent(it.toClickEvent()) }
                    holder.onClicked(sportEvent)
                }
                // A long click is routed to the focus callback, not to onClicked.
                onCardLongClicked = { holder.onSportEventFocused(sportEvent) }
                onCardFocusChange = SportEventAction(holder, sportEvent, 1)
                bindSportEvent(sportEvent) { fallback() as Calendar }
            }
        } else if (holder is LoadMoreViewHolder) {
            val item = getItem(position) as SportEventsPanelItem.LoadMoreItem
            // Loading is started by binding, not by a click, so it begins as soon as this cell is
            // bound and again on every later rebind.
            holder.loadMore(item.panel.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SportEventsPanelItemType.SPORT_EVENT.id -> {
                SportEventViewHolder(
                    card = TV4FullDescriptionCard(
                        context = parent.context,
                        attachToParent = false,
                        cardSize = TV4FullDescriptionCard.TV4FullDescriptionCardSize.SMALL
                    ),
                    panelMetaData = panelMetaData,
                    onViewHolderFocused = viewHolderFocusHandler,
                    onSportEventFocused = onSportEventFocused,
                    onClicked = onClick,
                    trackingManager = trackingManager
                )
            }
            SportEventsPanelItemType.LOAD_MORE.id -> {
                LoadMoreViewHolder(
                    binding = CellTvCategoryPanelLoadingBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    ),
                    onLoadMore = onLoadMore
                )
            }
            else -> {
                // Any id other than the two enum ids means getItemViewType and this switch have
                // gone out of step.
                throw IllegalArgumentException("Unknown viewType: $viewType")
            }
        }
    }

    /**
     * Keeps the card together with the callbacks and tracking manager it needs, so click handling
     * and impressions work from the holder alone, without going back to the adapter.
     */
    class SportEventViewHolder(
        val card: TV4FullDescriptionCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onSportEventFocused: (SportEvent) -> Unit,
        val onClicked: (SportEvent) -> Unit,
        val trackingManager: TrackingManager
    ) : ViewHolder(card.bindingRoot), ImpressionProvider {

        /**
         * Null until the first bind; while it is null, clicks are not tracked and getImpressions
         * returns null.
         */
        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent>? {
            val assetMetaData = assetMetaData ?: return null
            // Each visible card reports two impressions, one for the panel and one for the asset,
            // both taken from the same metadata.
            return listOf(
                assetMetaData.panelMetaData.toImpressionEvent(),
                assetMetaData.toImpressionEvent()
            )
        }
    }

    /**
     * The sealed hierarchy ties each item kind to exactly one view type, so a new kind also needs
     * a new enum entry and a branch in onCreateViewHolder.
     */
    sealed class SportEventsPanelItem(val type: SportEventsPanelItemType) {
        data class SportEventItem(val sportEvent: SportEvent) : SportEventsPanelItem(
            type = SportEventsPanelItemType.SPORT_EVENT
        )
        data class LoadMoreItem(val panel: SportEventsPanel) : SportEventsPanelItem(
            type = SportEventsPanelItemType.LOAD_MORE
        )
    }

    enum class SportEventsPanelItemType(val id: Int) {
        SPORT_EVENT(0),
        LOAD_MORE(1)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SportEventsPanelItem>() {
            override fun areContentsTheSame(
                oldItem: SportEventsPanelItem,
                newItem: SportEventsPanelItem
            ): Boolean {
                // Both subclasses are data classes, so this compares every constructor property.
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: SportEventsPanelItem,
                newItem: SportEventsPanelItem
            ): Boolean {
                // Only two event items with the same id match; a LoadMoreItem never matches, not
                // even another LoadMoreItem, so DiffUtil removes and reinserts it on each list
                // update.
                return if (oldItem is SportEventsPanelItem.SportEventItem && newItem is SportEventsPanelItem.SportEventItem) {
                    oldItem.sportEvent.id == newItem.sportEvent.id
                } else {
                    false
                }
            }
        }
    }

}
