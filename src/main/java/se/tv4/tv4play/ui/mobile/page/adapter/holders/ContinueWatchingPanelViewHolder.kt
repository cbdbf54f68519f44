/*
 * Shows a continue-watching panel as a horizontal list inside a page. The outer view holder sets
 * the panel title and then builds or reuses an inner ListAdapter. That adapter turns the panel's
 * items into playable cards and, when the panel has a next page, adds one trailing load-more
 * entry. Clicks go back up through the outer callbacks together with the panel and its metadata.
 * Impressions combine the panel's own event with whatever collectImpressionAssets gathers from the
 * inner list. bindPanel compares the incoming panel and metadata with the stored ones before it
 * overwrites them.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent.ContinueWatchingItem
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.bindTitleCard
import se.tv4.tv4play.ui.common.widgets.cards.setCardDetails
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItem.LoadMoreItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItem.PlayableItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItemType
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItemType.LOAD_MORE
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.ContinueWatchingPanelItemType.PLAYABLE
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemPlayableAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding

/**
 * Binds one continue-watching panel row. Item, more-button and load-more actions are passed in as
 * callbacks, and the tracking manager is handed on to each inner adapter it creates.
 */
class ContinueWatchingPanelViewHolder(
    itemView: View,
    internal val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val onItemClick: (
        item: ContinueWatchingItem,
        panel: ContinueWatchingPanel,
        panelMetaData: PanelMetaData?
    ) -> Unit,
    private val onItemMoreClick: (
        item: ContinueWatchingItem,
        panel: ContinueWatchingPanel,
        panelMetaData: PanelMetaData?
    ) -> Unit,
    private val onLoadMorePanelItems: (panelId: String) -> Unit,
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    /**
     * These hold the panel and metadata from the last bindPanel call. They decide whether the
     * inner adapter can be reused, and they are written only at the end of bindPanel.
     */
    private var currentPanel: ContinueWatchingPanel? = null
    private var panelMetaData: PanelMetaData? = null

    private val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * Lists the panel impression first, but only when panel metadata is set, followed by the
     * impressions collected from the inner list.
     */
    override fun getImpressions(): List<ImpressionEvent> {
        return buildList {
            panelMetaData?.toImpressionEvent()?.let(::add)
            addAll(binding.items.collectImpressionAssets())
        }
    }

    /**
     * Reuses the inner adapter only when one is attached, the panel id is unchanged and the
     * metadata is equal. Otherwise it builds and attaches a new adapter. It then submits the new
     * rows and records this panel and metadata for the next call.
     */
    fun bindPanel(
        panel: ContinueWatchingPanel,
        panelMetaData: PanelMetaData?,
    ) {
        with(binding) {
            title.text = panel.title
            // The show-all control is hidden on every bind of this panel type.
            showAll.hide()

            // Reuse the current adapter only while the same panel and metadata are shown
            val itemsAdapter = (if (
                items.adapter == null ||
                currentPanel?.id != panel.id ||
                this@ContinueWatchingPanelViewHolder.panelMetaData != panelMetaData
            ) {
                // Null forces a new adapter, for example when a recycled holder is rebound to a
                // panel with a different id or with different metadata.
                null
            } else {
                // The safe cast also yields null, and so a new adapter, if the list holds an
                // adapter of another type.
                items.adapter as? ContinueWatchingPanelItemsAdapter
            }).let { itemsAdapter ->
                itemsAdapter ?: ContinueWatchingPanelItemsAdapter(
                    trackingManager,
                    panelMetaData,
                    onClick = { item ->
                        onItemClick(item, panel, this@ContinueWatchingPanelViewHolder.panelMetaData)
                    },
                    onMoreClick = { item ->
                        onItemMoreClick(item, panel, this@ContinueWatchingPanelViewHolder.panelMetaData)
                    },
                    onLoadMore = onLoadMorePanelItems,
                ).also {
                    // Only a newly built adapter goes through setupAssetsPanelList, so a reused
                    // adapter keeps its earlier setup. The click lambdas read the holder's
                    // panelMetaData when they run, which still matches the metadata this adapter
                    // was built with because any change replaces the adapter.
                    items.setupAssetsPanelList(it, trackingManager, impressionCache)
                }
            }

            // Read before submitList, while the adapter still holds the old rows. A load-more row
            // can only sit at position 0 when the panel had no playable items.
            val firstItemWasLoadMore = itemsAdapter.itemCount > 0 &&
                itemsAdapter.getItemViewType(0) == ContinueWatchingPanelItemType.LOAD_MORE.id

            // Builds the rows as every panel item wrapped as playable, then one LoadMoreItem when
            // there is a next page. With no items and no next page the list is empty.
            itemsAdapter.submitList(buildList<ContinueWatchingPanelItem> {
                if (panel.content.items.isNotEmpty()) {
                    addAll(panel.content.items.map(::PlayableItem))
                }
                if (panel.content.pagination.hasNextPage) {
                    add(LoadMoreItem(panel))
                }
            }) {
                // Runs after the diff is applied. When the old list was just the load-more row,
                // the list returns to the start so the newly loaded first cards are shown.
                if (firstItemWasLoadMore) {
                    items.scrollToPosition(0)
                }
            }

            // Stored after submitting so the next bindPanel call compares against this panel and
            // metadata.
            currentPanel = panel
            this@ContinueWatchingPanelViewHolder.panelMetaData = panelMetaData
        }
    }

    /**
     * Maps the row list to view types, inflates the matching holders and binds each row. Playable
     * rows get the click callbacks, and the load-more row gets the panel id.
     */
    class ContinueWatchingPanelItemsAdapter(
        internal val trackingManager: TrackingManager,
        private val panelMetaData: PanelMetaData?,
        private val onClick: (item: ContinueWatchingItem) -> Unit,
        private val onMoreClick: (item: ContinueWatchingItem) -> Unit,
        private val onLoadMore: (panelId: String) -> Unit,
        ) : ListAdapter<ContinueWatchingPanelItem, RecyclerView.ViewHolder>(diffCallback) {

        companion object {
            /**
             * Only two playable rows with equal item ids count as the same item. A load-more row
             * never matches another, so across a diff it is removed and inserted again rather than
             * updated.
             */
            val diffCallback = object : DiffUtil.ItemCallback<ContinueWatchingPanelItem>() {
                override fun areItemsTheSame(
                    oldItem: ContinueWatchingPanelItem,
                    newItem: ContinueWatchingPanelItem
                ): Boolean {
                    return newItem is ContinueWatchingPanelItem.PlayableItem &&
                            oldItem is ContinueWatchingPanelItem.PlayableItem &&
                            newItem.continueWatchingItem.id == oldItem.continueWatchingItem.id
                }

                override fun areContentsTheSame(
                    oldItem: ContinueWatchingPanelItem,
                    newItem: ContinueWatchingPanelItem
                ): Boolean {
                    // Uses data class equality, which compares the wrapped value: the item for
                    // playable rows and the panel for load-more rows.
                    return newItem == oldItem
                }
            }
        }

        /**
         * The id values serve as the RecyclerView view types returned by getItemViewType and
         * matched in onCreateViewHolder and onBindViewHolder.
         */
        enum class ContinueWatchingPanelItemType(val id: Int) {
            PLAYABLE(0),
            LOAD_MORE(1)
        }

        /**
         * Each subclass fixes its type in its constructor, so getItemViewType only has to read it.
         */
        abstract class ContinueWatchingPanelItem(
            val type: ContinueWatchingPanelItemType
        ) {
            data class PlayableItem(val continueWatchingItem: ContinueWatchingItem) :
                ContinueWatchingPanelItem(ContinueWatchingPanelItemType.PLAYABLE)

            /**
             * Holds the whole panel, but binding only uses the panel id.
             */
            data class LoadMoreItem(
                val panel: ContinueWatchingPanel
            ) : ContinueWatchingPanelItem(ContinueWatchingPanelItemType.LOAD_MORE)
        }

        /**
         * Holds the card binding and the click callbacks. It reports one impression for its
         * current asset, or null when no asset metadata was set.
         */
        class PlayableViewHolder(
            val binding: CellContentPageItemPlayableAssetBinding,
            internal val trackingManager: TrackingManager,
            val onClick: (item: ContinueWatchingItem) -> Unit,
            val onMoreClick: (item: ContinueWatchingItem) -> Unit,
        ) : RecyclerView.ViewHolder(binding.rootLayout), ImpressionProvider {

            /**
             * Replaced on every bind. It is null when the adapter has no panel metadata.
             */
            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? =
                assetMetaData?.let { listOf(it.toImpressionEvent()) }
        }

        /**
         * Derived from the row itself, for example 0 for a PlayableItem and 1 for a LoadMoreItem.
         */
        override fun getItemViewType(position: Int): Int =
            getItem(position).type.id

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                PLAYABLE.id -> {
                    val item  = (getItem(position) as PlayableItem).continueWatchingItem
                    (holder as PlayableViewHolder).apply {
                        // Each branch smart-casts the asset to its own type before calling
                        // createAssetMetaData, and without panel metadata the result is null. An
                        // asset that is not a movie, episode or sport event throws.
                        assetMetaData = when (item.asset) {
                            is Movie -> panelMetaData?.let { it.createAssetMetaData(item.asset, null) }
                            is Episode -> panelMetaData?.let { it.createAssetMetaData(item.asset, null) }
                            is SportEvent -> panelMetaData?.let { it.createAssetMetaData(item.asset, null) }
                            else ->   {
                                throw IllegalArgumentException("Invalid PlayableAsset type")
                            }
                        }

                        binding.card.apply {
                            // The listeners are set again on every bind so a recycled card reports
                            // its current item, not the one it showed before.
                            onCardClicked = {
                                onClick(item)
                            }
                            onCardMoreButtonClicked = {
                                onMoreClick(item)
                            }

                            bindTitleCard(
                                item.asset.title,
                                item.timeLeftText,
                                item.image,
                                item.progress,
                                item.title,
                                true,
                            )
                        }
                    }
                }

                LOAD_MORE.id -> {
                    val context = (holder.itemView.context)
                    // Since load-more is always appended last, position 0 means it is the only
                    // row. The panel has no cards yet, so the row is sized from a card that is
                    // inflated and measured off-screen.
                    if (position == 0) {
                        // Give the lone load-more item the height of a measured card
                        CellContentPageItemPlayableAssetBinding
                            .inflate(LayoutInflater.from(context), null, false)
                            .apply {
                                // Sample details text so the measured height includes the card's
                                // details line.
                                card.setCardDetails("To measure text line too")
                                rootLayout.run {
                                    // Unspecified specs give the card's natural size. That height
                                    // is then applied with full width to the view returned by
                                    // rootView.
                                    measure(
                                        View.MeasureSpec.UNSPECIFIED,
                                        View.MeasureSpec.UNSPECIFIED
                                    )
                                    holder.itemView.rootView.let {
                                        val layoutParams = it.layoutParams
                                        layoutParams.height = measuredHeight
                                        layoutParams.width =
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        it.layoutParams = layoutParams
                                    }
                                }
                            }
                    } else {
                        // After one or more cards, the load-more row takes the full height of the
                        // row and only the width it needs.
                        holder.itemView.rootView.let {
                            val layoutParams = it.layoutParams
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            it.layoutParams = layoutParams
                        }
                    }

                    // Passes the panel id, plus whether cards come before it (position above 0).
                    val item = (getItem(position) as LoadMoreItem)
                    (holder as PanelLoadMoreViewHolder).bind(
                        item.panel.id,
                        position > 0,
                    )
                }

                else -> {
                    // Only the two view types from ContinueWatchingPanelItemType are bound here.
                    throw IllegalArgumentException("Unknown item type")
                }
            }
        }

        /**
         * Creates holders only for the two known view types. Any other value throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                PLAYABLE.id -> {
                    val binding = CellContentPageItemPlayableAssetBinding.inflate(
                        LayoutInflater.from(parent.context),
                            parent,
                           false
                    )
                    // The holder gets the adapter-wide callbacks, and the item is passed to them
                    // at bind time.
                    PlayableViewHolder(binding, trackingManager, onClick, onMoreClick)
                }

                LOAD_MORE.id -> {
                    val binding = CellContentPageItemLoadMoreBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )

                    // Created with the adapter's onLoadMore callback. The panel id is supplied
                    // later, in onBindViewHolder.
                    PanelLoadMoreViewHolder(
                        binding,
                        onLoadMore,
                    )
                }

                else -> throw IllegalArgumentException("Unknown viewType: $viewType")
            }
    }
}
