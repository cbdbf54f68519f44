/*
 * Binds one content-page panel of clips: a title, an optional show-all control, and a nested list
 * of clip cards with a load-more cell at the end when the panel has a next page. bindPanel turns
 * the panel's clips into ClipItem entries, marking the one whose id equals assetId as playing, and
 * submits them to a nested ListAdapter. That adapter is kept while the same panel id and metadata
 * stay bound. The holder and each clip cell are ImpressionProviders, so the panel's impression can
 * be gathered together with those collected from the nested list. Card clicks send a click event
 * through TrackingManager before the supplied callback runs.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.canPaginate
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipsPanelViewHolder.ClipsPanelItemsAdapter.ClipsPanelItem.ClipItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipsPanelViewHolder.ClipsPanelItemsAdapter.ClipsPanelItem.LoadMoreItem
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemPlayableAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding

class ClipsPanelViewHolder(
    itemView: View,
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val onShowAllClick: ((PanelMetaData?, ClipsPanel) -> Unit)?,
    private val onItemClick: (ClipsPanel, Clip, PanelMetaData?) -> Unit,
    private val onItemMoreClick: (ClipsPanel, Clip, PanelMetaData?) -> Unit,
    private val onLoadMorePanelItems: (panelId: String) -> Unit
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    private val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * Both fields hold what the previous bindPanel call bound, and the adapter-reuse check
     * compares against them, so they are written only at the end of bindPanel.
     */
    private var panelMetaData: PanelMetaData? = null
    private var currentPanel: ClipsPanel? = null

    fun bindPanel(panel: ClipsPanel, panelMetaData: PanelMetaData?, assetId: String?) {
        binding.title.text = panel.title
        binding.showAll.run {
            // The control shows only when a callback was supplied and the panel can paginate.
            setVisible(onShowAllClick != null && panel.canPaginate())
            if (onShowAllClick != null) {
                setOnClickListener { onShowAllClick.invoke(panelMetaData, panel) }
            }
        }

        // The current adapter is only reused while the same panel and metadata are bound
        var clipsPanelItemsAdapter: ClipsPanelItemsAdapter? =
            if (binding.items.adapter == null || currentPanel?.id != panel.id || this.panelMetaData != panelMetaData) {
                // For example, rebinding this holder from panel A to panel B, or to the same panel
                // with different metadata, gives null here and forces a fresh adapter.
                null
            } else {
                // If the attached adapter is some other type, the safe cast yields null and a new
                // adapter is created below.
                binding.items.adapter as? ClipsPanelItemsAdapter
            }

        if (clipsPanelItemsAdapter == null) {
            clipsPanelItemsAdapter = ClipsPanelItemsAdapter(
                trackingManager = trackingManager,
                panelMetaData = panelMetaData,
                onClick = { clip -> onItemClick.invoke(panel, clip, this@ClipsPanelViewHolder.panelMetaData) },
                onMoreClick = { clip -> onItemMoreClick.invoke(panel, clip, this@ClipsPanelViewHolder.panelMetaData) },
                onLoadMore = onLoadMorePanelItems,
            )
            // Attaching the adapter and impression listeners happens only when a new adapter is
            // made, not on every rebind.
            binding.items.setupAssetsPanelList(
                clipsPanelItemsAdapter,
                trackingManager = trackingManager,
                impressionCache = impressionCache
            )
        }

        clipsPanelItemsAdapter.submitList(
            buildList {
                panel.content.items.forEach { clip ->
                    add(ClipItem(clip, clip.id == assetId))
                }
                val pagination = panel.content.pagination
                // The load-more entry is always last: three clips plus a next page give four
                // items, with load-more at position 3.
                if (pagination.hasNextPage) {
                    add(LoadMoreItem(panel))
                }
            }
        )

        this@ClipsPanelViewHolder.currentPanel = panel
        this@ClipsPanelViewHolder.panelMetaData = panelMetaData
    }

    override fun getImpressions(): List<ImpressionEvent> {
        // The panel's own event comes first and is left out when no metadata is bound. The nested
        // list's events follow.
        return listOfNotNull(panelMetaData?.toImpressionEvent()) + binding.items.collectImpressionAssets()
    }

    class ClipsPanelItemsAdapter(
        private val trackingManager: TrackingManager,
        private val panelMetaData: PanelMetaData?,
        private val onClick: (Clip) -> Unit,
        private val onMoreClick: (Clip) -> Unit,
        private val onLoadMore: (panelId: String) -> Unit
    ) : ListAdapter<ClipsPanelItemsAdapter.ClipsPanelItem, RecyclerView.ViewHolder>(diffCallback) {

        companion object {
            val diffCallback = object : DiffUtil.ItemCallback<ClipsPanelItem>() {
                override fun areItemsTheSame(oldItem: ClipsPanelItem, newItem: ClipsPanelItem): Boolean {
                    // Only clip entries with equal ids count as the same item. A LoadMoreItem
                    // never matches, even against itself, so DiffUtil removes and reinserts it on
                    // each submit.
                    return newItem is ClipItem && oldItem is ClipItem &&
                        newItem.clip.id == oldItem.clip.id
                }

                override fun areContentsTheSame(oldItem: ClipsPanelItem, newItem: ClipsPanelItem): Boolean {
                    // Data-class equality compares both clip and playing, so moving the playing
                    // flag rebinds the affected cards.
                    return newItem == oldItem
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Any entry that is not a ClipItem maps to the load-more type.
            return if (currentList[position] is ClipItem) {
                ClipsPanelItemType.CLIP.id
            } else {
                ClipsPanelItemType.LOAD_MORE.id
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                ClipsPanelItemType.CLIP.id -> {
                    val item = currentList[position] as ClipItem
                    val clip = item.clip
                    val isPlaying = item.playing

                    (holder as ClipViewHolder).run {
                        // Without panel metadata there is no asset metadata, so the card sends no
                        // click event and its holder reports no impression.
                        val clickTracking = panelMetaData?.let { it.createAssetMetaData(clip, null) }
                        // This is set on every bind, so a recycled holder reports the clip now
                        // shown and not the one it showed before.
                        assetMetaData = clickTracking
                        binding.card.run {
                            // Listeners are reassigned on each bind so they refer to the clip at
                            // this position.
                            onCardClicked = {
                                clickTracking?.let { trackingManager.trackEvent(it.toClickEvent()) }
                                onClick(clip)
                            }
                            onCardMoreButtonClicked = {
                                onMoreClick.invoke(clip)
                            }
                            // The current time is passed as a lambda, so a GMT calendar is created
                            // only when bindClip asks for it.
                            bindClip(clip, true, isPlaying, provideNowUtc = { DateTimeUtils.gmtCalendar() })
                        }
                    }
                }

                ClipsPanelItemType.LOAD_MORE.id -> {
                    val item = currentList[position] as LoadMoreItem
                    (holder as PanelLoadMoreViewHolder).run {
                        bind(item.panel.id, showProgress = true)
                    }
                }

                else -> {
                    // getItemViewType returns only the two known ids, so this branch is reached
                    // only if a new item type is added without handling here.
                    throw IllegalArgumentException("Unknown item type")
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ClipsPanelItemType.CLIP.id -> {
                    // The callbacks passed here are kept on the holder, but the click handlers
                    // that run are the ones assigned in onBindViewHolder.
                    ClipViewHolder(
                        binding = CellContentPageItemPlayableAssetBinding.inflate(
                            LayoutInflater.from(parent.context), parent
                        ),
                        trackingManager = trackingManager,
                        onClick = onClick,
                        onMoreClick = onMoreClick
                    )
                }

                ClipsPanelItemType.LOAD_MORE.id -> {
                    PanelLoadMoreViewHolder(
                        CellContentPageItemLoadMoreBinding.inflate(
                            LayoutInflater.from(parent.context), parent
                        ),
                        onLoadMore
                    )
                }

                else -> {
                    throw IllegalArgumentException("Unknown viewType: $viewType")
                }
            }
        }

        class ClipViewHolder(
            val binding: CellContentPageItemPlayableAssetBinding,
            val trackingManager: TrackingManager,
            val onClick: (Clip) -> Unit,
            val onMoreClick: (Clip) -> Unit
        ) : RecyclerView.ViewHolder(binding.rootLayout), ImpressionProvider {

            /**
             * Set by the adapter on each bind. It stays null when the panel has no metadata.
             */
            var assetMetaData: AssetMetaData? = null

            /**
             * Returns null rather than an empty list when there is nothing to report.
             */
            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }

        /**
         * getItemViewType decides by the subclass, not by this type field.
         */
        abstract class ClipsPanelItem(val type: ClipsPanelItemType) {
            data class ClipItem(val clip: Clip, val playing: Boolean) :
                ClipsPanelItem(ClipsPanelItemType.CLIP)

            data class LoadMoreItem(val panel: ClipsPanel) :
                ClipsPanelItem(ClipsPanelItemType.LOAD_MORE)
        }

        /**
         * The ids serve as RecyclerView view types, so they must stay distinct.
         */
        enum class ClipsPanelItemType(val id: Int) {
            CLIP(0),
            LOAD_MORE(1),
        }
    }
}
