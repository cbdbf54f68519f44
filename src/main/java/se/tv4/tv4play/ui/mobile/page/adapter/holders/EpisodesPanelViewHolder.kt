/*
 * Binds one episodes panel row. bindPanel sets the title and the show-all button, then gives a
 * nested list adapter the panel's episodes, followed by a load-more cell when pagination reports a
 * next page. The nested adapter is kept across rebinds of the same panel id with equal metadata,
 * so only the list diff changes; otherwise a new adapter is built and the list set up again. Card
 * clicks go through small action objects back to the holder's callbacks. Impressions combine the
 * panel's own event with those the nested list collects.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.cards.bindEpisodeDescription
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.canPaginate
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemPlayableAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding

/**
 * Binds one EpisodesPanel like the clips panel: title, an optional "show all" button, the episode
 * cards and a trailing load-more cell. A card click plays the episode, its more button opens the
 * episode's context menu (see [EpisodeClickHandler]).
 */
class EpisodesPanelViewHolder(
    itemView: View,
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val onShowAllClick: ((panelId: String, panelTitle: String) -> Unit)?,
    internal val onEpisodeClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    internal val onContextMenuClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
    private val onLoadMorePanelItems: (panelId: String) -> Unit,
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    private val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * Both fields record the last bind. bindPanel compares them with the new panel and metadata
     * before overwriting them at its end.
     */
    private var panelMetaData: PanelMetaData? = null
    private var currentPanel: EpisodesPanel? = null

    fun bindPanel(panel: EpisodesPanel, panelMetaData: PanelMetaData?) {
        binding.title.text = panel.title
        binding.showAll.run {
            // The button shows only when a handler exists and the panel can paginate. The listener
            // is set whenever a handler exists, even while the button is hidden.
            setVisible(onShowAllClick != null && panel.canPaginate())
            if (onShowAllClick != null) {
                setOnClickListener { onShowAllClick.invoke(panel.id, panel.title) }
            }
        }

        // The adapter is reused only while the same panel and metadata are bound.
        val reused = if (currentPanel?.id == panel.id && this.panelMetaData == panelMetaData) {
            // The safe cast yields null if the list holds no adapter of this type, which leads to
            // a new one being built.
            binding.items.adapter as? EpisodesPanelItemsAdapter
        } else {
            null
        }
        // For example, rebinding panel "a" with equal metadata keeps the adapter, while binding
        // panel "b" builds a new one. A kept adapter keeps the click handlers made with the
        // earlier panel object of the same id.
        val itemsAdapter = reused ?: EpisodesPanelItemsAdapter(
            trackingManager = trackingManager,
            panelMetaData = panelMetaData,
            onClick = EpisodeClickHandler(this, panel, 0),
            onMoreClick = EpisodeClickHandler(this, panel, 1),
            onLoadMore = onLoadMorePanelItems,
        ).also {
            // List setup runs only for a new adapter, so a kept adapter is not attached again.
            binding.items.setupAssetsPanelList(it, trackingManager, impressionCache)
        }

        // submitList diffs against the previous list. For example, 10 episodes with hasNextPage
        // true give 11 items, the last being the load-more cell.
        itemsAdapter.submitList(
            buildList {
                panel.content.items.forEach { add(EpisodesPanelItemsAdapter.EpisodesPanelItem.EpisodeItem(it)) }
                if (panel.content.pagination.hasNextPage) {
                    add(EpisodesPanelItemsAdapter.EpisodesPanelItem.LoadMoreItem(panel))
                }
            }
        )

        currentPanel = panel
        this.panelMetaData = panelMetaData
    }

    /**
     * With no panel metadata, only the impressions of the nested list are reported.
     */
    override fun getImpressions(): List<ImpressionEvent> =
        listOfNotNull(panelMetaData?.toImpressionEvent()) + binding.items.collectImpressionAssets()

    class EpisodesPanelItemsAdapter(
        private val trackingManager: TrackingManager,
        private val panelMetaData: PanelMetaData?,
        private val onClick: (Episode) -> Unit,
        private val onMoreClick: (Episode) -> Unit,
        private val onLoadMore: (panelId: String) -> Unit,
    ) : ListAdapter<EpisodesPanelItemsAdapter.EpisodesPanelItem, RecyclerView.ViewHolder>(diffCallback) {

        sealed class EpisodesPanelItem {
            data class EpisodeItem(val episode: Episode) : EpisodesPanelItem()
            data class LoadMoreItem(val panel: EpisodesPanel) : EpisodesPanelItem()
        }

        // Any item that is not an episode is treated as the load-more cell.
        override fun getItemViewType(position: Int): Int =
            if (getItem(position) is EpisodesPanelItem.EpisodeItem) TYPE_EPISODE else TYPE_LOAD_MORE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                TYPE_EPISODE -> EpisodeViewHolder(
                    CellContentPageItemPlayableAssetBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    trackingManager,
                    onClick,
                    onMoreClick,
                )
                else -> PanelLoadMoreViewHolder(
                    CellContentPageItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    onLoadMore,
                )
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = getItem(position)) {
                is EpisodesPanelItem.EpisodeItem -> (holder as EpisodeViewHolder).run {
                    val episode = item.episode
                    // Without panel metadata nothing is tracked and no impression is reported.
                    assetMetaData = panelMetaData?.createAssetMetaData(episode, null)
                    // The card listeners are replaced on each bind, so they carry this position's
                    // episode and metadata instead of those of a recycled row.
                    binding.card.onCardClicked = PanelItemClickAction(assetMetaData, this, episode, 3)
                    binding.card.onCardMoreButtonClicked = PanelItemViewAction(this, episode, 2)
                    binding.card.bindEpisodeDescription(
                        episode,
                        provideNowUtc = { DateTimeUtils.gmtCalendar() },
                        showProgress = true,
                        showSeriesTitle = false,
                    )
                }
                is EpisodesPanelItem.LoadMoreItem ->
                    (holder as PanelLoadMoreViewHolder).bind(item.panel.id, showProgress = true)
            }
        }

        class EpisodeViewHolder(
            val binding: CellContentPageItemPlayableAssetBinding,
            val trackingManager: TrackingManager,
            val onClick: (Episode) -> Unit,
            val onMoreClick: (Episode) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
            /**
             * Set on each bind; while it is null, this card reports no impression.
             */
            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? =
                assetMetaData?.let { listOf(it.toImpressionEvent()) }
        }

        companion object {
            private const val TYPE_EPISODE = 0
            private const val TYPE_LOAD_MORE = 1

            private val diffCallback = object : DiffUtil.ItemCallback<EpisodesPanelItem>() {
                // Episodes are matched by id, so a changed episode updates in place. Load-more
                // items never match, not even each other, so the trailing cell is replaced on
                // every submit.
                override fun areItemsTheSame(oldItem: EpisodesPanelItem, newItem: EpisodesPanelItem): Boolean =
                    oldItem is EpisodesPanelItem.EpisodeItem && newItem is EpisodesPanelItem.EpisodeItem &&
                        oldItem.episode.id == newItem.episode.id

                // Relies on the data-class equality of the wrapped episode or panel.
                override fun areContentsTheSame(oldItem: EpisodesPanelItem, newItem: EpisodesPanelItem): Boolean =
                    oldItem == newItem
            }
        }
    }
}
