/*
 * Shows a row of live items in a RecyclerView. Each LivePanelItem's itemType decides which holder
 * class is created and which bind method runs: channels, episodes, movies and sport events become
 * cards, and there is a load-more cell. The card holders all share the one CardPlayer, Lifecycle
 * and callbacks the adapter was built with. LiveViewHolder starts playback and collects the
 * player's state flows in the lifecycle scope, and releasePlayer undoes both. Both card holders
 * report impression events built from panel and asset metadata.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import app.ui.handlers.CallbackDispatcher
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.CardPlayerState
import se.tv4.tv4play.ui.common.widgets.cards.TVLiveChannelCard
import se.tv4.tv4play.ui.common.widgets.cards.TVLivePlayableCard
import se.tv4.tv4play.ui.common.widgets.cards.TvLiveCard
import se.tv4.tv4play.ui.mobile.live.adapters.LivePanelAdapter.Companion.ItemType
import se.tv4.tv4play.ui.mobile.live.adapters.LivePanelAdapter.LivePanelItem
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding
import timber.log.Timber

class LivePanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    internal val onAssetClicked: (PlayableAsset) -> Unit,
    private val onAssetFocused: (PlayableAsset) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val player: CardPlayer,
    private val lifecycle: Lifecycle,
    internal val trackingManager: TrackingManager
) : CategoryPageAdapter<LivePanelItem, RecyclerView.ViewHolder>(
    panelId,
    panelMetaData,
    diffCallback
) {

    /**
     * Defaults to a no-op. Each holder keeps the value that was current when onCreateViewHolder
     * built it, so bindPanel has to run before holders are created for them to report focus.
     */
    var onViewHolderFocused: (RecyclerView.ViewHolder) -> Unit = {}

    /** The carousel's position listener, told the position of the holder that gains focus. */
    override fun bindPanel(item: (Int) -> Unit) {
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not bound to
        // this adapter, so the listener can receive -1.
        onViewHolderFocused = { holder -> item(holder.bindingAdapterPosition) }
    }

    /**
     * The int comes straight from the item's ItemType. onCreateViewHolder and onBindViewHolder
     * match on the same ItemType values, so any type not listed there makes onCreateViewHolder
     * throw.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType.toInt()
    }

    /**
     * Both the holder and the item are cast according to the view type, which relies on
     * onCreateViewHolder having built the matching holder for that type. Binding a load-more item
     * calls the load-more callback at once with the item's channel id, so every bind or rebind of
     * that cell requests more data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val livePanelItem = getItem(position)
        if (viewType == ItemType.CHANNEL.toInt()) {
            (holder as LiveChannelViewHolder).bindChannel((livePanelItem as LivePanelItem.ChannelItem).channel)
        } else if (viewType == ItemType.EPISODE.toInt()) {
            (holder as LivePlayableViewHolder).bindAsset((livePanelItem as LivePanelItem.EpisodeItem).asset)
        } else if (viewType == ItemType.MOVIE.toInt()) {
            (holder as LivePlayableViewHolder).bindAsset((livePanelItem as LivePanelItem.MovieItem).asset)
        } else if (viewType == ItemType.SPORT_EVENT.toInt()) {
            (holder as LivePlayableViewHolder).bindAsset((livePanelItem as LivePanelItem.SportEventItem).asset)
        } else if (viewType == ItemType.LOAD_MORE.toInt()) {
            (holder as LoadMoreViewHolder).loadMore((livePanelItem as LivePanelItem.LoadMoreItem).channel.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemType.CHANNEL.toInt() -> LiveChannelViewHolder(
                card = TVLiveChannelCard(parent.context, addToView = false),
                panelMetaData = panelMetaData,
                onViewHolderFocused = onViewHolderFocused,
                onAssetClicked = onAssetClicked,
                onAssetFocused = onAssetFocused,
                player = player,
                lifecycle = lifecycle
            )

            // Movie, episode and sport event items share LivePlayableViewHolder. Every card holder
            // receives the same CardPlayer instance, so all of them start and release the same
            // player object.
            ItemType.MOVIE.toInt(), ItemType.EPISODE.toInt(), ItemType.SPORT_EVENT.toInt() -> LivePlayableViewHolder(
                card = TVLivePlayableCard(parent.context, attachToRoot = false),
                panelMetaData = panelMetaData,
                onViewHolderFocused = onViewHolderFocused,
                onAssetClicked = onAssetClicked,
                onAssetFocused = onAssetFocused,
                player = player,
                lifecycle = lifecycle,
                trackingManager = trackingManager
            )

            // The loading cell is inflated without attaching to the parent, and RecyclerView adds
            // the view itself.
            ItemType.LOAD_MORE.toInt() -> LoadMoreViewHolder(
                binding = CellTvCategoryPanelLoadingBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                ), onLoadMore = onLoadMore
            )

            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    /**
     * Holds the playback steps for one card: setupAndStartNewPlayback starts the collectors and
     * playback, and releasePlayer tears both down.
     */
    open class LiveViewHolder(
        private val card: TvLiveCard,
        private val player: CardPlayer,
        private val lifecycle: Lifecycle
    ) : RecyclerView.ViewHolder(card.bindingRoot) {

        /**
         * Jobs for the two collectors launched by setupAndStartNewPlayback. They run in the
         * Lifecycle's coroutine scope, so they end when that lifecycle is destroyed or when
         * releasePlayer cancels them.
         */
        private var playbackJob: Job? = null
        private var stateJob: Job? = null
        private val lifecycleScope = lifecycle.coroutineScope

        /**
         * Releases the shared player first, then cancels both collectors and leaves the card
         * inactive. It also works when nothing was started, because both jobs are null-checked.
         */
        fun releasePlayer() {
            Timber.d("releaseAndCleanupPlayer")
            player.release()
            playbackJob?.cancel()
            playbackJob = null
            stateJob?.cancel()
            stateJob = null
            card.setActive(false)
        }

        /**
         * The fields keep only the latest jobs, so releasePlayer needs to run before a second call
         * if it is to cancel the earlier collectors.
         */
        fun setupAndStartNewPlayback(asset: PlayableAsset) {
            Timber.d("setupAndStartNewPlayback: ${asset.title}, ${asset.id} ${player.player}")

            Timber.d("createPlayer")
            Timber.d("Init player: ${player.player}")
            player.createPlayer(card.context, lifecycle)

            // collectLatest drops the handling of a previous state when a new one arrives, and
            // each state reaches the card through handleCardState.
            playbackJob = lifecycleScope.launch {
                player.uiState.collectLatest { cardState ->
                    handleCardState(asset, cardState)
                }
            }

            stateJob = lifecycleScope.launch {
                // The card's player view follows the player the card player holds.
                player.player.collect { card.playerView.player = it }
            }

            // Only free assets available at the current GMT time are played; otherwise the player
            // is created and observed but never told to play. The second argument is true only for
            // a Channel whose type is VIRTUAL, and false for any other asset.
            if (asset.isFree && asset.isAvailableAt { DateTimeUtils.gmtCalendar() }) {
                Timber.d("play: ${asset.title}, ${asset.id} ${player.player}")
                player.play(
                    asset.id,
                    (asset as? Channel)?.type == ChannelType.VIRTUAL
                )
            }
        }

        /**
         * Maps player state to the card: LOADING activates it, DEFAULT deactivates it, and PLAYING
         * calls the card's release instead of either.
         */
        private fun handleCardState(asset: PlayableAsset, cardState: CardPlayerState) {
            Timber.d("CardState: ${asset.title}, $cardState")
            when (cardState) {
                CardPlayerState.LOADING -> card.setActive(true)
                CardPlayerState.PLAYING -> card.release()
                CardPlayerState.DEFAULT -> card.setActive(false)
            }
        }
    }

    companion object {
        // Items of the same type count as the same item; contents always differ so each bind refreshes the card.
        val diffCallback = object : DiffUtil.ItemCallback<LivePanelItem>() {
            // Two channel items carrying different channels therefore match, so DiffUtil rebinds
            // the existing holder instead of treating the change as a removal plus an insertion.
            override fun areItemsTheSame(oldItem: LivePanelItem, newItem: LivePanelItem): Boolean =
                oldItem.itemType == newItem.itemType

            override fun areContentsTheSame(oldItem: LivePanelItem, newItem: LivePanelItem): Boolean =
                false
        }
    }

    /**
     * Holder for channel items. It keeps the metadata of its last bound channel for impressions.
     */
    class LiveChannelViewHolder(
        private val card: TVLiveChannelCard,
        private val panelMetaData: PanelMetaData,
        internal val onViewHolderFocused: (RecyclerView.ViewHolder) -> Unit,
        internal val onAssetClicked: (PlayableAsset) -> Unit,
        internal val onAssetFocused: (PlayableAsset) -> Unit,
        player: CardPlayer,
        lifecycle: Lifecycle,
    ) : LiveViewHolder(card, player, lifecycle), ImpressionProvider {

        /**
         * Null until the first bindChannel, so getImpressions returns null for a holder that was
         * never bound.
         */
        internal var assetMetaData: AssetMetaData? = null

        /**
         * Recomputes the metadata on every bind, so a recycled holder reports the channel it was
         * most recently bound to.
         */
        fun bindChannel(channel: Channel) {
            assetMetaData = panelMetaData.createAssetMetaData(channel, null)
            val onFocusChanged: (Boolean) -> Unit = { hasFocus ->
                if (hasFocus) {
                    onViewHolderFocused(this)
                    onAssetFocused(channel)
                    setupAndStartNewPlayback(channel)
                } else {
                    releasePlayer()
                }
            }
            // The card gets onAssetClicked directly and is made active right after loading.
            card.load(channel, onAssetClicked, CallbackDispatcher(28, this, channel))
            card.setActive(true)
        }

        /**
         * Returns two events, panel first and asset second, both taken from the stored metadata,
         * including the panel metadata it carries.
         */
        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let {
                listOf(
                    it.panelMetaData.toImpressionEvent(),
                    it.toImpressionEvent()
                )
            }
    }

    /**
     * Holder shared by movie, episode and sport event items.
     */
    class LivePlayableViewHolder(
        private val card: TVLivePlayableCard,
        private val panelMetaData: PanelMetaData,
        internal val onViewHolderFocused: (RecyclerView.ViewHolder) -> Unit,
        internal val onAssetClicked: (PlayableAsset) -> Unit,
        internal val onAssetFocused: (PlayableAsset) -> Unit,
        player: CardPlayer,
        lifecycle: Lifecycle,
        internal val trackingManager: TrackingManager
    ) : LiveViewHolder(card, player, lifecycle), ImpressionProvider {

        internal var assetMetaData: AssetMetaData? = null

        fun bindAsset(asset: PlayableAsset) {
            // Metadata is recomputed only for a Movie or an Episode. For an asset that is neither,
            // the field keeps what an earlier bind left, or null on a fresh holder.
            if (asset is Movie) {
                assetMetaData = panelMetaData.createAssetMetaData(asset, null)
            } else if (asset is Episode) {
                assetMetaData = panelMetaData.createAssetMetaData(asset, null)
            }
            val onClick: (PlayableAsset) -> Unit = { clickedAsset ->
                onAssetClicked(clickedAsset)
            }
            val onFocusChanged: (Boolean) -> Unit = { hasFocus ->
                if (hasFocus) {
                    onViewHolderFocused(this)
                    onAssetFocused(asset)
                    setupAndStartNewPlayback(asset)
                } else {
                    releasePlayer()
                }
            }
            // The card receives the forwarding lambda rather than onAssetClicked itself, and is
            // made active right after loading.
            card.load(asset, onClick, CallbackDispatcher(29, this, asset))
            card.setActive(true)
        }

        /**
         * Gives the same two-event list as the channel holder, or null while no movie or episode
         * metadata is set.
         */
        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let {
                listOf(
                    it.panelMetaData.toImpressionEvent(),
                    it.toImpressionEvent()
                )
            }
    }
}
