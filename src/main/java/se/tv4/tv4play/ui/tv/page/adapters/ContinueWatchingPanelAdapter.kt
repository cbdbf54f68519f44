/*
 * Turns a list of continue-watching entries and load-more entries into RecyclerView cells.
 * getItemViewType reads each entry's type id, onCreateViewHolder builds a card holder or a loading
 * cell for it, and onBindViewHolder attaches the click, long-click and focus handlers and the
 * tracking metadata to the card. Call bindPanel before the holders are created, because each
 * holder copies viewHolderFocusListener when it is built. The companion DiffUtil callback matches
 * playable entries by id and compares their contents by equality.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindTitleCard
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

class ContinueWatchingPanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    private val onPlayableAssetClicked: (ContinueWatchingContent.ContinueWatchingItem) -> Unit,
    private val onPlayableAssetLongClicked: (ContextMenuConfig) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val onProgramAssetFocused: (PlayableAsset) -> Unit,
    private val onEpisodeFocused: (Episode) -> Unit,
    private val trackingManager: TrackingManager
) : CategoryPageAdapter<ContinueWatchingPanelAdapter.ContinueWatchingPanelItem, RecyclerView.ViewHolder>(panelId, panelMetaData, callback) {

    /** Set by bindPanel; holders copy it when they are created. */
    var viewHolderFocusListener: (Int) -> Unit = {}

    /**
     * Only holders created after this call get the new listener. Existing holders keep the one
     * they copied at construction.
     */
    override fun bindPanel(item: (Int) -> Unit) {
        viewHolderFocusListener = item
    }

    /**
     * Returns 0 for a PlayableItem and 1 for a LoadMoreItem, taken from the enum ids below.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Each card holder gets the adapter's callbacks and the current focus listener once,
            // at creation, and keeps them through recycling.
            ContinueWatchingPanelItemType.PLAYABLE.id -> PlayableViewHolder(
                TV4FullDescriptionCard(parent.context, attachToParent = false),
                panelMetaData,
                viewHolderFocusListener,
                onPlayableAssetClicked,
                onPlayableAssetLongClicked,
                onProgramAssetFocused,
                onEpisodeFocused,
                trackingManager
            )
            // Load-more cells use the view type id defined by ClipsPanelAdapter.
            ClipsPanelAdapter.ClipPanelItemType.LOAD_MORE.id -> LoadMoreViewHolder(
                CellTvCategoryPanelLoadingBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent
                ),
                onLoadMore
            )
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlayableViewHolder -> {
                // This cast holds because a PlayableViewHolder is only created for view type
                // PLAYABLE, and only a PlayableItem carries that type.
                val playableItem = getItem(position) as ContinueWatchingPanelItem.PlayableItem
                val continueWatchingItem = playableItem.continueWatchingItem
                // The handlers are set again on every bind, so a recycled card acts on the entry
                // it now shows and not on its earlier one.
                holder.card.onCardClicked = { holder.onPlayableAssetClick(continueWatchingItem) }
                holder.card.onCardLongClicked = { ContinueWatchingAction(holder, continueWatchingItem).invoke(null) }
                holder.card.onCardFocusChange = ContinueWatchingAction(continueWatchingItem, holder)

                val asset = continueWatchingItem.asset
                // getImpressions reports this metadata. It stays null until the holder is first
                // bound as a playable card.
                holder.assetMetaData = holder.panelMetaData.createAssetMetaData(asset, null)
                holder.card.bindTitleCard(
                    continueWatchingItem.asset.title,
                    continueWatchingItem.image,
                    null,
                    continueWatchingItem.timeLeftText,
                    continueWatchingItem.progress,
                    false
                )
            }
            is LoadMoreViewHolder -> {
                val loadMoreItem = getItem(position) as ContinueWatchingPanelItem.LoadMoreItem
                // Passes the panel's id to the holder's loadMore each time this cell is bound.
                holder.loadMore(loadMoreItem.panel.id)
            }
        }
    }

    /**
     * Holds one card with its callbacks and supplies impression events for the entry last bound to
     * it.
     */
    class PlayableViewHolder(
        val card: TV4FullDescriptionCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onPlayableAssetClick: (ContinueWatchingContent.ContinueWatchingItem) -> Unit,
        val onPlayableAssetLongClick: (ContextMenuConfig) -> Unit,
        val onProgramAssetFocused: (PlayableAsset) -> Unit,
        val onEpisodeFocused: (Episode) -> Unit,
        val trackingManager: TrackingManager
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent>? {
            // No impressions are reported while nothing has been bound yet.
            val assetMetaData = assetMetaData ?: return null
            // Returns two events: the panel's impression first, then the asset's impression.
            return listOf(
                assetMetaData.panelMetaData.toImpressionEvent(),
                assetMetaData.toImpressionEvent()
            )
        }
    }

    /**
     * Each subclass sets a fixed itemType, and getItemViewType relies on that type.
     */
    sealed class ContinueWatchingPanelItem(val itemType: ContinueWatchingPanelItemType) {
        data class PlayableItem(val continueWatchingItem: ContinueWatchingContent.ContinueWatchingItem) :
            ContinueWatchingPanelItem(ContinueWatchingPanelItemType.PLAYABLE)

        data class LoadMoreItem(val panel: ContinueWatchingPanel) :
            ContinueWatchingPanelItem(ContinueWatchingPanelItemType.LOAD_MORE)
    }

    /**
     * These ids are used as RecyclerView view types, so each one must be distinct.
     */
    enum class ContinueWatchingPanelItemType(val id: Int) {
        PLAYABLE(0),
        LOAD_MORE(1)
    }

    companion object {
        val callback = object : DiffUtil.ItemCallback<ContinueWatchingPanelItem>() {
            // Only two playable entries can count as the same item. Any pair that includes a
            // LoadMoreItem is treated as two different items, even when both wrap the same panel.
            override fun areItemsTheSame(oldItem: ContinueWatchingPanelItem, newItem: ContinueWatchingPanelItem) =
                oldItem is ContinueWatchingPanelItem.PlayableItem &&
                        newItem is ContinueWatchingPanelItem.PlayableItem &&
                        oldItem.continueWatchingItem.id == newItem.continueWatchingItem.id
            // Uses the equals of the sealed subclasses, so it compares the wrapped entry or panel
            // values.
            override fun areContentsTheSame(oldItem: ContinueWatchingPanelItem, newItem: ContinueWatchingPanelItem) = oldItem == newItem
        }
    }
}
