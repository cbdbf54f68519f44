/*
 * Shows one live panel as a horizontal set of cards. Channels use channel cards, episodes, movies
 * and sport events use playable cards, and a load-more item uses an empty Space. A panel's assets
 * are turned into items with fromPlayableAsset, which drops unsupported kinds. The list is
 * submitted through ListAdapter, whose diff treats equal items as the same item. Click callbacks
 * report an asset together with its position in the current list. Binding the load-more item asks
 * the caller for the panel's next page, so that request fires whenever that cell is bound.
 */
package se.tv4.tv4play.ui.mobile.live.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.mobile.live.adapters.holders.LiveChannelViewHolder
import se.tv4.tv4play.ui.mobile.live.adapters.holders.LivePlayableViewHolder
import se.tv4.tv4play.ui.mobile.live.views.LiveChannelCard
import se.tv4.tv4play.ui.mobile.live.views.LivePlayableCard

/**
 * The cards of a live panel: channels and playable assets, then a load-more cell while the panel
 * has another page. Binding the load-more cell asks for that page.
 */
class LivePanelAdapter(
    private val onItemClick: (PlayableAsset, Int) -> Unit,
    private val onDetailsClick: (PlayableAsset) -> Unit,
    private val playerSettingsStore: PlayerSettingsStore,
    private val onLoadMorePanelItems: (LivePanel) -> Unit,
    private val trackingManager: TrackingManager,
    private val panelMetaData: PanelMetaData?,
) : ListAdapter<LivePanelAdapter.LivePanelItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Each subclass fixes its ItemType, and getItemViewType uses that type to choose which holder
     * to create.
     */
    sealed class LivePanelItem(val itemType: ItemType) {
        data class ChannelItem(val channel: Channel) : LivePanelItem(ItemType.CHANNEL)
        data class EpisodeItem(val asset: Episode) : LivePanelItem(ItemType.EPISODE)
        data class MovieItem(val asset: Movie) : LivePanelItem(ItemType.MOVIE)
        data class SportEventItem(val asset: SportEvent) : LivePanelItem(ItemType.SPORT_EVENT)
        data class LoadMoreItem(val channel: LivePanel) : LivePanelItem(ItemType.LOAD_MORE)

        companion object {
            /** Null for an asset of a kind the panel does not show. */
            fun fromPlayableAsset(asset: se.tv4.tv4play.domain.model.content.Asset): LivePanelItem? = when (asset) {
                is Channel -> ChannelItem(asset)
                is Episode -> EpisodeItem(asset)
                is Movie -> MovieItem(asset)
                is SportEvent -> SportEventItem(asset)
                else -> null
            }
        }
    }

    /**
     * Toggling mute on one card rebinds every visible card. This lets every card pick up the
     * shared mute setting in playerSettingsStore.
     */
    private val onToggleMute: () -> Unit = { notifyDataSetChanged() }

    /**
     * View types are the enum ordinals, for example CHANNEL 0 and LOAD_MORE 4. Reordering the enum
     * changes the numbers, but both sides use toInt, so they stay consistent.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).itemType.toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The position is looked up with indexOfFirst on the current list when the click happens.
        // An asset that is no longer in the list reports -1, and a duplicate reports its first
        // position.
        val onAssetClick: (PlayableAsset) -> Unit = { asset ->
            onItemClick(asset, currentList.indexOfFirst { it.assetOrNull() == asset })
        }
        return when (viewType) {
            ItemType.CHANNEL.toInt() ->
                LiveChannelViewHolder(LiveChannelCard(parent.context, attachView = false), onAssetClick, onToggleMute, playerSettingsStore, trackingManager)
            // The load-more cell has no content of its own. Its bind only triggers the page
            // request.
            ItemType.LOAD_MORE.toInt() ->
                object : RecyclerView.ViewHolder(android.widget.Space(parent.context)) {}
            else ->
                LivePlayableViewHolder(LivePlayableCard(parent.context, attachToRoot = 0), onAssetClick, onToggleMute, playerSettingsStore, trackingManager)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Channel holders are rewired on every bind, because recycling can leave them bound to
        // another channel. The card's item callback ignores the id it is given and passes the
        // bound channel to the holder's onItemClick. The else branch covers episodes, movies and
        // sport events, whose assetOrNull is never null.
        when (val item = getItem(position)) {
            is LivePanelItem.ChannelItem -> (holder as LiveChannelViewHolder).let {
                it.panelMetaData = panelMetaData
                it.card.channel = item.channel
                it.card.playerSettingsStore = playerSettingsStore
                it.card.onToggleMute = onToggleMute
                it.card.onItemClick = { _ -> it.onItemClick(item.channel) }
                it.card.binding.clickArea.setOnClickListener { _ -> it.card.onItemClick(item.channel.id) }
            }
            is LivePanelItem.LoadMoreItem -> onLoadMorePanelItems(item.channel)
            else -> (holder as LivePlayableViewHolder).bind(item.assetOrNull()!!, panelMetaData)
        }
    }

    /**
     * The only null case is the load-more item, which carries no asset.
     */
    private fun LivePanelItem.assetOrNull(): PlayableAsset? = when (this) {
        is LivePanelItem.ChannelItem -> channel
        is LivePanelItem.EpisodeItem -> asset
        is LivePanelItem.MovieItem -> asset
        is LivePanelItem.SportEventItem -> asset
        is LivePanelItem.LoadMoreItem -> null
    }

    companion object {
        enum class ItemType {
            CHANNEL,
            EPISODE,
            MOVIE,
            SPORT_EVENT,
            LOAD_MORE;

            /**
             * Each value's int is its declaration index.
             */
            fun toInt(): Int = ordinal
        }

        /**
         * Both checks use data-class equality. An asset whose fields change is therefore treated
         * as a different item, shown as a removal plus an insertion rather than an in-place
         * update.
         */
        val diffCallback = object : DiffUtil.ItemCallback<LivePanelItem>() {
            override fun areItemsTheSame(oldItem: LivePanelItem, newItem: LivePanelItem): Boolean = oldItem == newItem

            override fun areContentsTheSame(oldItem: LivePanelItem, newItem: LivePanelItem): Boolean = oldItem == newItem
        }
    }
}
