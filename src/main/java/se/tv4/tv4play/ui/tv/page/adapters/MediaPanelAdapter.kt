/*
 * Feeds one media panel row of the TV category page with program assets and load-more entries.
 * Each item's type picks a view type, which in turn picks the view holder. Program cards get
 * click, long-click and focus handlers plus tracking metadata for impressions, while load-more
 * cells hand the panel id to their holder when bound. The carousel's position callback arrives
 * through bindPanel and is copied into each program holder when that holder is created, so
 * bindPanel has to run before the first holders are built for them to receive it.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuResultCallback
import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import java.util.Calendar
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

/**
 * Diffing uses the companion's callback, which the constructor does not let callers replace.
 */
class MediaPanelAdapter(
    panelId: String,
    private val ratio: MediaPanelCardDisplayRatio,
    private val panelMetaData: PanelMetaData,
    private val onProgramAssetClicked: (ProgramAsset) -> Unit,
    val onProgramAssetLongClicked: CarouselItemCallback,
    private val onProgramAssetFocused: (ProgramAsset, MediaPanelCardDisplayRatio) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val trackingManager: TrackingManager
) : CategoryPageAdapter<MediaPanelAdapter.MediaPanelItem, RecyclerView.ViewHolder>(
    panelId,
    panelMetaData,
    callback
) {
    sealed class MediaPanelItem(val type: MediaPanelItemType) {
        data class ProgramAssetItem(val programAsset: ProgramAsset) : MediaPanelItem(MediaPanelItemType.PROGRAM_ASSET)
        /**
         * Equality rests only on the panel, so two load-more items for equal panels compare equal
         * and areContentsTheSame holds for them.
         */
        class LoadMoreItem(val panel: MediaPanel) : MediaPanelItem(MediaPanelItemType.LOAD_MORE) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LoadMoreItem) return false

                if (panel != other.panel) return false

                return true
            }

            override fun hashCode(): Int {
                return panel.hashCode()
            }

            override fun toString(): String {
                return "LoadMoreItem(panel=$panel)"
            }
        }
    }

    companion object {
        val callback = object : DiffUtil.ItemCallback<MediaPanelItem>() {
            // Data class equality applies to program assets, and panel equality applies to
            // load-more items.
            override fun areContentsTheSame(oldItem: MediaPanelItem, newItem: MediaPanelItem): Boolean = oldItem == newItem

            // Only program assets with the same id match, and a load-more item never matches
            // anything, not even itself. So a diff from [asset 1, load more p] to [asset 1, asset
            // 2, load more p] removes and reinserts the load-more cell, which rebinds it and runs
            // holder.loadMore again.
            override fun areItemsTheSame(oldItem: MediaPanelItem, newItem: MediaPanelItem) =
                oldItem is MediaPanelItem.ProgramAssetItem &&
                    newItem is MediaPanelItem.ProgramAssetItem &&
                    oldItem.programAsset.id == newItem.programAsset.id
        }
    }

    class ProgramAssetViewHolder(
        val card: TV4BasicDescriptionCard,
        val ratio: MediaPanelCardDisplayRatio,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onProgramAssetClicked: (ProgramAsset) -> Unit,
        val onProgramAssetLongClicked: (ContextMenuConfig) -> Unit,
        val onProgramAssetFocused: (ProgramAsset, MediaPanelCardDisplayRatio) -> Unit,
        val trackingManager: TrackingManager
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        private companion object {
            const val INITIAL_VALUE = 0
        }

        /**
         * Set on bind for series and movies and read by getImpressions; it stays null until then.
         */
        var assetMetaData: AssetMetaData? = null

        /**
         * Returns null until metadata is set; otherwise it returns two events, the panel
         * impression first and then the asset impression.
         */
        override fun getImpressions(): List<ImpressionEvent>? = assetMetaData?.let { assetMetaData ->
            listOf(
                assetMetaData.panelMetaData.toImpressionEvent(),
                assetMetaData.toImpressionEvent()
            )
        }
    }

    /**
     * These ids are what getItemViewType returns and what onCreateViewHolder switches on, so they
     * must stay distinct.
     */
    enum class MediaPanelItemType(private val id: Int) {
        PROGRAM_ASSET(0), LOAD_MORE(1);

        fun typeId(): Int = id
    }

    /**
     * Used until bindPanel swaps in the carousel callback; holders created before that keep this
     * default.
     */
    private var onViewHolderFocused: (Int) -> Unit = { ContextMenuResultCallback(13).invoke(it) }

    override fun bindPanel(carouselItemCallback: (Int) -> Unit) {
        onViewHolderFocused = carouselItemCallback
    }

    /**
     * Ties each position to its holder kind, which is what makes the casts in onBindViewHolder
     * hold.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.typeId()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProgramAssetViewHolder ->
                (getItem(position) as MediaPanelItem.ProgramAssetItem)
                    .programAsset.also { programAsset ->
                        with(holder) {
                            val fallbackValueSupplier = FallbackValueSupplier(13)
                            card.onCardClicked = { UiActionFunction(18, holder, programAsset).invoke() }
                            card.onCardLongClicked = ProgramAssetAction(programAsset, holder)
                            card.onCardFocusChange = ProgramAssetAction(holder, programAsset)

                            // Series and movies both record impression metadata before the card is
                            // bound; any other asset kind sets neither, so a recycled holder keeps
                            // its previous values.
                            if (programAsset is Series) {
                                assetMetaData = panelMetaData.createAssetMetaData(
                                    programAsset,
                                    null
                                )
                                card.bindSeries(programAsset)
                            } else if (programAsset is Movie) {
                                assetMetaData = panelMetaData.createAssetMetaData(
                                    programAsset,
                                    null
                                )
                                // The lambda casts the supplier's value to Calendar and returns
                                // its timeInMillis; the cast throws if the value is anything else.
                                card.bindMovie(programAsset) { (fallbackValueSupplier() as Calendar).timeInMillis }
                            }
                        }
                    }
            is LoadMoreViewHolder -> {
                // Load-more cells pass only the panel id on to their holder.
                holder.loadMore((getItem(position) as MediaPanelItem.LoadMoreItem).panel.id)
            }
        }
    }

    /**
     * Builds a fresh card for each holder and reads onViewHolderFocused at this moment; an unknown
     * viewType throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        MediaPanelItemType.PROGRAM_ASSET.typeId() ->
            ProgramAssetViewHolder(
                card = TV4BasicDescriptionCard(
                    context = parent.context,
                    attachToRoot = false,
                    imageRatio = if (ratio == MediaPanelCardDisplayRatio.PORTRAIT) {
                        TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.HIGH
                    } else {
                        TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.REGULAR
                    }
                ),
                ratio = ratio,
                panelMetaData = panelMetaData,
                onViewHolderFocused = onViewHolderFocused,
                onProgramAssetClicked = onProgramAssetClicked,
                onProgramAssetLongClicked = onProgramAssetLongClicked,
                onProgramAssetFocused = onProgramAssetFocused,
                trackingManager = trackingManager
            )

        MediaPanelItemType.LOAD_MORE.typeId() ->
            LoadMoreViewHolder(
                binding = CellTvCategoryPanelLoadingBinding.inflate(LayoutInflater.from(parent.context), parent),
                onLoadMore = onLoadMore
            )

        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }
}
