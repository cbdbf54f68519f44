/*
 * Turns a list of panel items, either clips or a load-more marker, into RecyclerView holders for a
 * TV category page. getItemViewType maps each item's type enum to an int id, and
 * onCreateViewHolder switches on that id to build a clip card holder or a load-more holder.
 * onBindViewHolder then wires the card's click, long-click and focus callbacks to the bound clip
 * and records the asset metadata that the holder later reports as impressions. The companion
 * DiffUtil callback, handed to CategoryPageAdapter, matches items by clip id.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier
import java.util.Calendar
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

class ClipsPanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    internal val onClipClicked: (Clip, List<Clip>) -> Unit,
    private val onClipFocused: (Clip) -> Unit,
    private val onClipLongClicked: (Clip) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val trackingManager: TrackingManager,
) : CategoryPageAdapter<ClipsPanelAdapter.ClipPanelItem, RecyclerView.ViewHolder>(
    panelId,
    panelMetaData,
    callback
) {
    /** Set by bindPanel; holders created before it keep the no-op. */
    var longClickHandler: (Int) -> Unit = {}

    /**
     * The handler receives a clip card's adapter position each time that card gains focus.
     */
    override fun bindPanel(item: (Int) -> Unit) {
        longClickHandler = item
    }

    /**
     * onCreateViewHolder switches on this int, so the ids in ClipPanelItemType must stay unique:
     * CLIP gives 0 and LOAD_MORE gives 1.
     */
    override fun getItemViewType(position: Int) = getItem(position).itemType.getId()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ClipViewHolder -> {
                // The cast holds because a ClipViewHolder is only created for the CLIP view type,
                // and only ClipItem carries that type.
                val item = getItem(position) as ClipPanelItem.ClipItem
                val clip = item.clip
                val contrastOnFocusSupplier = FallbackValueSupplier(1)
                // This is reassigned on every bind, so a recycled holder reports impressions for
                // its current clip and not for the clip it showed before.
                holder.assetMetaData = holder.panelMetaData.createAssetMetaData(clip, null)
                holder.card.onCardClicked = {
                    holder.onClipClicked(clip)
                }
                holder.card.onCardLongClicked = {
                    holder.onClipLongClicked(clip)
                }
                // Only gaining focus does anything: it reports the adapter position first and then
                // the clip. Losing focus is ignored.
                holder.card.onCardFocusChange = { hasFocus ->
                    if (hasFocus) {
                        holder.onViewHolderFocused(holder.adapterPosition)
                        holder.onClipFocused(clip)
                    }
                }

                holder.card.bindClip(
                    clip,
                    provideNowUtc = { contrastOnFocusSupplier() as Calendar }
                )
            }
            is LoadMoreViewHolder -> {
                val item = getItem(position) as ClipPanelItem.LoadMoreItem
                // Every bind of this cell passes the panel's id to the holder, which was built
                // with onLoadMore, so rebinding the same cell hands the id over again.
                holder.loadMore(item.panel.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than the two enum ids throws IllegalArgumentException.
        return when (viewType) {
            ClipPanelItemType.CLIP.getId() -> {
                ClipViewHolder(
                    card = TV4FullDescriptionCard(parent.context, attachToParent = false),
                    panelMetaData = panelMetaData,
                    onViewHolderFocused = longClickHandler,
                    onClipClicked = PanelCallbackDispatcher(this, 0),
                    onClipLongClicked = onClipLongClicked,
                    onClipFocused = onClipFocused,
                    trackingManager = trackingManager,
                )
            }
            ClipPanelItemType.LOAD_MORE.getId() -> {
                LoadMoreViewHolder(
                    CellTvCategoryPanelLoadingBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ),
                    onLoadMore
                )
            }
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    /**
     * Each subclass fixes its own itemType, so an item's view type follows from its class alone.
     */
    sealed class ClipPanelItem(val itemType: ClipPanelItemType) {
        data class ClipItem(val clip: Clip) : ClipPanelItem(ClipPanelItemType.CLIP)
        data class LoadMoreItem(val panel: ClipsPanel) : ClipPanelItem(ClipPanelItemType.LOAD_MORE)
    }

    enum class ClipPanelItemType(internal val id: Int) {
        CLIP(0),
        LOAD_MORE(1);

        fun getId() = id
    }

    class ClipViewHolder(
        val card: TV4FullDescriptionCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onClipClicked: (Clip) -> Unit,
        val onClipLongClicked: (Clip) -> Unit,
        val onClipFocused: (Clip) -> Unit,
        val trackingManager: TrackingManager
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        /**
         * This stays null until the first bind, and until then getImpressions returns null rather
         * than an empty list.
         */
        var assetMetaData: AssetMetaData? = null

        /**
         * Returns two events in a fixed order, the panel's impression and then the asset's, both
         * built from the metadata set in onBindViewHolder.
         */
        override fun getImpressions(): List<ImpressionEvent>? {
            return assetMetaData?.let {
                listOf(it.panelMetaData.toImpressionEvent(), it.toImpressionEvent())
            }
        }
    }

    companion object {
        @JvmField
        val callback = object : DiffUtil.ItemCallback<ClipPanelItem>() {

            // This relies on data-class equality. Two ClipItems match when their clips are equal,
            // and two LoadMoreItems match when their panels are equal.
            override fun areContentsTheSame(oldItem: ClipPanelItem, newItem: ClipPanelItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: ClipPanelItem, newItem: ClipPanelItem): Boolean {
                // Only clips have a stable identity; load-more items are never treated as the same item
                if (oldItem is ClipPanelItem.ClipItem && newItem is ClipPanelItem.ClipItem) {
                    // For example, if a clip keeps its id but differs in another field, DiffUtil
                    // counts it as the same item with changed contents and rebinds it in place
                    // instead of removing and inserting it.
                    return oldItem.clip.id == newItem.clip.id
                }
                return false
            }
        }
    }
}
