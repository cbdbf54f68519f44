/*
 * Renders a media panel as a titled list of movie and series cards, with an optional show-all
 * button and a load-more cell at the end when the panel has a next page. MediaPanelViewHolder.bind
 * maps the panel content to MediaPanelItem values and submits them to a MediaPanelItemsAdapter,
 * keeping the same adapter while the panel id and metadata stay unchanged. The adapter picks a
 * nested holder for each item type. Movie and series holders keep AssetMetaData derived from the
 * panel metadata so they can report impressions. The outer holder reports its own panel impression
 * followed by whatever collectImpressionAssets gathers from the inner list.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.adapter.NewsAssetRouteAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.MediaPanelViewHolder.MediaPanelItemsAdapter.MediaPanelItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.MediaPanelViewHolder.MediaPanelItemsAdapter.MediaPanelItem.LoadMoreItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.MediaPanelViewHolder.MediaPanelItemsAdapter.MediaPanelItem.MovieItem
import se.tv4.tv4play.ui.mobile.page.adapter.holders.MediaPanelViewHolder.MediaPanelItemsAdapter.MediaPanelItem.SeriesItem
import se.tv4.tv4play.ui.mobile.page.canPaginate
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemProgramAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding

/**
 * onShowAllClick being null hides the show-all button entirely, and onLoadMorePanelItems is passed
 * through to every adapter this holder creates.
 */
class MediaPanelViewHolder(
    itemView: View,
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val onShowAllClick: ((MediaPanel, PanelMetaData?) -> Unit)?,
    val onItemClick: NewsAssetRouteAction,
    private val onLoadMorePanelItems: (String) -> Unit
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    private val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * Together with currentPanel, this records what the last bind used, so the next bind can
     * decide whether to reuse the adapter; both are null before the first bind.
     */
    private var currentMetaData: PanelMetaData? = null
    private var currentPanel: MediaPanel? = null

    /**
     * The panel impression comes first and is left out while no metadata is bound; the impressions
     * of the visible inner cards follow it.
     */
    override fun getImpressions(): List<ImpressionEvent> {
        return listOfNotNull(currentMetaData?.toImpressionEvent()) + binding.items.collectImpressionAssets()
    }

    fun bind(panel: MediaPanel, data: PanelMetaData?) {
        with(binding) {
            title.text = panel.title

            // The button shows only when a callback exists and the panel can paginate, but the
            // listener below is attached whenever the callback exists.
            showAll.setVisible(onShowAllClick != null && panel.canPaginate())
            if (onShowAllClick != null) {
                // The listener captures this bind's panel and data, so rebinding replaces it with
                // the newer pair.
                showAll.setOnClickListener {
                    onShowAllClick.invoke(panel, data)
                }
            }

            // An adapter's metadata and click callback are fixed when it is constructed, so it is
            // reused only for the same panel id with equal metadata. Rebinding the same panel with
            // new items keeps the adapter and lets DiffUtil update the rows, while a different
            // panel id builds a fresh adapter.
            val adapter = (
                items.adapter?.takeIf {
                    // Reuse existing adapter if it is still the same panel with the same metadata
                    panel.id == currentPanel?.id && currentMetaData == data
                }
                    as? MediaPanelItemsAdapter
                ) ?: run {
                MediaPanelItemsAdapter(
                    trackingManager = trackingManager,
                    metaData = data,
                    onClick = PanelItemCallback(this@MediaPanelViewHolder, panel),
                    onLoadMore = onLoadMorePanelItems
                ).also {
                    // Only a newly created adapter goes through setupAssetsPanelList, which also
                    // receives the tracking manager and the impression cache.
                    items.setupAssetsPanelList(it, trackingManager, impressionCache)
                }
            }

            // Content items that are neither Movie nor Series are dropped, so three items that
            // include one of another kind produce two cards.
            val panelItems = panel.content.items.mapNotNull {
                when (it) {
                    is Movie -> MediaPanelItem.MovieItem(it)
                    is Series -> MediaPanelItem.SeriesItem(it)
                    else -> null
                }
            }.run {
                // The load-more cell is always the last item and appears only when the pagination
                // reports a next page.
                if (panel.content.pagination.hasNextPage) {
                    this + MediaPanelItem.LoadMoreItem(panel)
                } else {
                    this
                }
            }

            // currentPanel and currentMetaData are updated only after submitting, so the reuse
            // check on the next bind compares against this bind's values.
            adapter.submitList(panelItems)
            currentPanel = panel
            currentMetaData = data
        }
    }

    class MediaPanelItemsAdapter(
        private val trackingManager: TrackingManager,
        private val metaData: PanelMetaData?,
        private val onClick: PanelItemCallback,
        private val onLoadMore: (panelId: String) -> Unit
    ) :
        ListAdapter<MediaPanelItem, RecyclerView.ViewHolder>(diffCallback) {
        /**
         * The enum id doubles as the RecyclerView view type, which onCreateViewHolder and
         * onBindViewHolder switch on.
         */
        override fun getItemViewType(position: Int): Int {
            return getItem(position).type.id
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                MediaPanelItemType.MOVIE.id -> MovieViewHolder(
                    binding = CellContentPageItemProgramAssetBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    ),
                    trackingManager = trackingManager,
                    onClick = onClick
                )

                MediaPanelItemType.SERIES.id -> SeriesViewHolder(
                    binding = CellContentPageItemProgramAssetBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    ),
                    trackingManager = trackingManager,
                    onClick = onClick
                )

                MediaPanelItemType.LOAD_MORE.id -> PanelLoadMoreViewHolder(
                    binding = CellContentPageItemLoadMoreBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    ),
                    onLoadMore = onLoadMore
                )

                else -> throw IllegalArgumentException("Unknown viewType: $viewType")
            }
        }

        /**
         * Each branch casts both the item and the holder, which relies on getItemViewType and
         * onCreateViewHolder using the same ids.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                MediaPanelItemType.MOVIE.id -> {
                    val movie = (getItem(position) as MovieItem).movie
                    (holder as MovieViewHolder).run {
                        // With no panel metadata, assetMetaData stays null, so the card reports no
                        // impression.
                        assetMetaData = metaData?.let { it.createAssetMetaData(movie, null) }
                        binding.card.apply {
                            // The click action reads the assetMetaData assigned just above, so
                            // that assignment must come first.
                            onCardClicked = PanelItemClickAction(assetMetaData, this@run, movie)
                            bindMovie(
                                asset = movie,
                                hideEye = false,
                                strictPlaybackLabel = false,
                                timeStampSupplier = PanelItemTimestampSupplier()
                            )
                        }
                    }
                }

                MediaPanelItemType.SERIES.id -> {
                    val series = (getItem(position) as SeriesItem).series
                    (holder as SeriesViewHolder).run {
                        assetMetaData = metaData?.let { it.createAssetMetaData(series, null) }
                        binding.card.apply {
                            onCardClicked = PanelItemClickAction(assetMetaData, this@run, series)
                            bindSeries(
                                series = series
                            )
                        }
                    }
                }

                MediaPanelItemType.LOAD_MORE.id -> {
                    val panel = (getItem(position) as LoadMoreItem).panel
                    (holder as PanelLoadMoreViewHolder).bind(panel.id, showProgress = false)
                }

                else -> throw IllegalArgumentException("Unknown item type")
            }
        }

        sealed class MediaPanelItem(val type: MediaPanelItemType) {
            data class MovieItem(val movie: Movie) : MediaPanelItem(MediaPanelItemType.MOVIE)
            data class SeriesItem(val series: Series) : MediaPanelItem(MediaPanelItemType.SERIES)
            data class LoadMoreItem(val panel: MediaPanel) : MediaPanelItem(MediaPanelItemType.LOAD_MORE)
        }

        /**
         * The ids must stay distinct because they are used as view types.
         */
        enum class MediaPanelItemType(val id: Int) {
            MOVIE(0),
            SERIES(1),
            LOAD_MORE(2)
        }

        companion object {
            private val diffCallback = object : DiffUtil.ItemCallback<MediaPanelItem>() {
                // A LoadMoreItem never matches any item, including another LoadMoreItem, so a diff
                // treats the load-more cell as removed and re-added rather than kept.
                override fun areItemsTheSame(oldItem: MediaPanelItem, newItem: MediaPanelItem) = when {
                    newItem is SeriesItem && oldItem is SeriesItem -> newItem.series.id == oldItem.series.id
                    newItem is MovieItem && oldItem is MovieItem -> newItem.movie.id == oldItem.movie.id
                    else -> false
                }

                // Data class equality compares the wrapped Movie, Series or MediaPanel, so a
                // changed asset with the same id rebinds its card.
                override fun areContentsTheSame(oldItem: MediaPanelItem, newItem: MediaPanelItem) =
                    newItem == oldItem
            }
        }

        /**
         * MovieViewHolder and SeriesViewHolder have the same shape; the separate classes only let
         * onBindViewHolder cast by item type.
         */
        class MovieViewHolder(
            val binding: CellContentPageItemProgramAssetBinding,
            val trackingManager: TrackingManager,
            val onClick: PanelItemCallback
        ) : RecyclerView.ViewHolder(binding.rootLayout), ImpressionProvider {

            /**
             * Assigned in onBindViewHolder, and reassigned each time the holder is rebound to
             * another asset.
             */
            var assetMetaData: AssetMetaData? = null

            /**
             * Returns null rather than an empty list when no metadata is set.
             */
            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }

        class SeriesViewHolder(
            val binding: CellContentPageItemProgramAssetBinding,
            val trackingManager: TrackingManager,
            val onClick: PanelItemCallback
        ) : RecyclerView.ViewHolder(binding.rootLayout), ImpressionProvider {

            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }
    }
}
