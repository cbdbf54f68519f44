/*
 * A horizontal RecyclerView that pages one live item at a time and auto-plays a preview in
 * whichever item sits nearest its center. initialize stores the dependencies and calls
 * setupRecycler, which builds the adapter, submits the items, scrolls to the start and schedules
 * initializePlayer after 500 ms. initializePlayer picks the centered holder, collects the
 * CardPlayer's uiState to drive loading and to attach the shared NordicPlayerView, then creates
 * the player and starts playback. When a drag settles on a different centered holder, the scroll
 * listener releases the old holder and plays on the new one; detaching from the window destroys
 * the player.
 */
package se.tv4.tv4play.ui.mobile.live.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.CardPlayerState
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4play.ui.mobile.live.adapters.LivePanelAdapter
import se.tv4.tv4play.ui.mobile.live.adapters.holders.LiveViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.setupAssetsPanelList
import se.tv4.tv4play.ui.tv.lists.basic.HorizontalListItemSpacingDecoration
import timber.log.Timber

class LivePanelRecycler(context: Context, attrSet: AttributeSet) : RecyclerView(context, attrSet) {

    companion object

    /**
     * Tracking dependencies passed on to the adapter; a null impression cache skips impression
     * setup.
     */
    private var panelMetaData: PanelMetaData? = null
    private lateinit var trackingManager: TrackingManager
    private var impressionCache: ImpressionCache? = null

    /**
     * Set true when a drag begins; checked in the idle state to decide whether playback moves to
     * another holder.
     */
    var comingFromDragging = false
    /**
     * Holds the last scroll state reported by the scroll listener.
     */
    var currentState: Int? = RecyclerView.SCROLL_STATE_IDLE
    var justSnapped = false

    internal lateinit var player: CardPlayer
    /**
     * Stops playerView from being added to a container again while the PLAYING state repeats;
     * cleared when the view is removed.
     */
    private var playerAttached = false
    internal lateinit var onItemClick: ((panel: LivePanel, asset: PlayableAsset, position: Int) -> Unit)
    /**
     * The holder that owns playback now; while it is null, initializePlayer may choose a new one.
     */
    var activeViewHolder: LiveViewHolder? = null
    /**
     * The job collecting uiState; it is cancelled before a relaunch so that one collector drives
     * the views.
     */
    private var playbackJob: Job? = null
    private lateinit var onLoadMorePanelItems: (panel: LivePanel) -> Unit
    private lateinit var playerSettingsStore: PlayerSettingsStore
    private lateinit var coroutineScope: LifecycleCoroutineScope
    private lateinit var lifecycle: Lifecycle

    /**
     * One player view shared by all holders; it is moved between containers rather than created
     * per item.
     */
    private val playerView: NordicPlayerView = NordicPlayerView(context, null)

    init {
        // Attach the SnapHelper to restrict scrolling to one item at a time.
        PagerSnapHelper().attachToRecyclerView(this)
        // Add spacing between items
        addItemDecoration(HorizontalListItemSpacingDecoration(resources.getDimension(R.dimen.content_page_assets_panel_horizontal_distance)))
    }

    private fun setupRecycler(panel: LivePanel) {
        Timber.d("setupRecycler")

        // The adapter is built on the first call only, and later calls just resubmit items. Its
        // click lambda captures the panel passed on that first call.
        if (adapter == null) {
            val localAdapter = LivePanelAdapter(
                onItemClick = { asset, position ->
                    onItemClick.invoke(panel, asset, position)
                },
                onDetailsClick = {
                    Timber.d("onDetailsClick")
                },
                playerSettingsStore = playerSettingsStore,
                onLoadMorePanelItems = onLoadMorePanelItems,
                trackingManager,
                panelMetaData
            )
            // Impression tracking is wired only when a cache was given.
            impressionCache?.let {
                setupAssetsPanelList(localAdapter, trackingManager, it)
            }
            adapter = localAdapter
        }

        // The cast assumes the adapter set above; any other adapter type throws
        // ClassCastException.
        val liveAdapter = adapter as LivePanelAdapter

        // Assets that fromPlayableAsset maps to null are dropped. For example, 5 assets with one
        // unmappable and hasNextPage true give 4 items plus a LoadMoreItem.
        val items = mutableListOf<LivePanelAdapter.LivePanelItem>().apply {
            panel.content.items.forEach { asset ->
                LivePanelAdapter.LivePanelItem.fromPlayableAsset(asset)?.let { liveViewItem ->
                    add(liveViewItem)
                }
            }
            if (panel.content.pagination.hasNextPage) {
                // We have a load more loadable item at the back
                add(LivePanelAdapter.LivePanelItem.LoadMoreItem(panel))
            }
        }

        liveAdapter.submitList(items)

        Timber.d("setupRecycler -> scrollToPosition and startPlaying")
        scrollToPosition(0)
        prepareForPlayback()

        // On start -> scrollToPosition and startPlaying
        // RecyclerView.SCROLL_STATE_IDLE -> startPlaying

        // Add scroll listener
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                currentState = newState

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Scrollin begins...
                    comingFromDragging = true
                    justSnapped = false
                }

                // Idle state after dragging is where snaps happen...
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A handoff needs a drag to have started and justSnapped to be false; if the
                    // same holder is still centered, it keeps playing.
                    if (comingFromDragging && !justSnapped) {
                        val centerViewHolder = findCenteredViewHolder()
                        centerViewHolder?.let { viewHolder ->
                            if (activeViewHolder != viewHolder) {
                                // Snap between new holders
                                Timber.d("ScrollListener -> releaseAndCleanupPlayer()")
                                // The release must come before reassignment, because
                                // releaseAndCleanupPlayer removes playerView from the current
                                // activeViewHolder and then nulls it.
                                releaseAndCleanupPlayer()
                                activeViewHolder = viewHolder
                                Timber.d("ScrollListener -> setupAndStartNewPlayback()")
                                startPlayback()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Initialize CardPlayer for this LivePanelRecycler and startPlayback
     */
    private fun initializePlayer() {
        // This does nothing while a holder already plays or the view is detached, so a delayed
        // call that lands after detach is ignored.
        if (activeViewHolder == null && isAttachedToWindow) {
            val centralHeader = findCenteredViewHolder()
            if (centralHeader != null) {
                activeViewHolder = centralHeader

                Timber.d("initializeCardPlayer")

                playbackJob?.cancel()
                playbackJob = null
                playbackJob = coroutineScope.launch {
                    // collectLatest drops the handling of an earlier state once a newer one
                    // arrives.
                    player.uiState.collectLatest {
                        Timber.d("CardState: $it, ${player.player.value}")
                        when (it) {
                            CardPlayerState.LOADING -> {
                                activeViewHolder?.setLoading(true)
                            }
                            CardPlayerState.PLAYING -> {
                                Timber.d("Add player to view")
                                if (playerAttached) return@collectLatest
                                // Binds the view to the player that produced the PLAYING state,
                                // then places it in the active holder's container.
                                playerView.player = player.player.value as Player?
                                activeViewHolder?.getPlayerContainer()?.addView(playerView)
                                playerAttached = true
                                activeViewHolder?.showCover()
                            }
                            CardPlayerState.DEFAULT -> {
                                activeViewHolder?.hideLoading()
                            }
                        }
                    }
                }

                // The player is created with the view's lifecycle, and playback then starts on the
                // chosen holder.
                player.createPlayer(context, lifecycle)

                // Start playback right away
                startPlayback()
            }
        }
    }

    /**
     * Finds the view that is nearest to the center of LivePanelRecycler
     */
    private fun findCenteredViewHolder(): LiveViewHolder? {
        // Each child's distance is width/2 minus its center, and the smallest absolute distance
        // wins. For example, with width 1000, a child at x=-300 and w=800 (center 100, distance
        // 400) beats one at x=520 and w=800 (center 920, distance -420). The result is null with
        // no children or when the chosen child's holder is not a LiveViewHolder.
        var minDistance: Float? = null
        var centeredView: View? = getChildAt(0)
        val childCount = childCount
        for (i in 0 until childCount) {
            val item: View = getChildAt(i)
            val itemX: Float = item.x + item.width / 2
            val oldDistance = width / 2 - itemX
            if (minDistance == null || abs(oldDistance) < abs(minDistance)) {
                minDistance = oldDistance
                centeredView = item
            }
        }

        return centeredView?.let {
            getChildViewHolder(it) as? LiveViewHolder
        }
    }

    /**
     * This must run before prepareForPlayback or any playback method, since those read lateinit
     * fields set here.
     */
    fun initialize(
        panel: LivePanel,
        player: CardPlayer,
        lifecycle: Lifecycle,
        onItemClick: ((panel: LivePanel, asset: PlayableAsset, position: Int) -> Unit),
        playerSettingsStore: PlayerSettingsStore,
        onLoadMorePanelItems: (panel: LivePanel) -> Unit,
        trackingManager: TrackingManager,
        panelMetaData: PanelMetaData?,
        impressionCache: ImpressionCache?
    ) {
        this.impressionCache = impressionCache
        this.panelMetaData = panelMetaData
        this.trackingManager = trackingManager
        this.onLoadMorePanelItems = onLoadMorePanelItems
        this.playerSettingsStore = playerSettingsStore
        this.player = player
        this.onItemClick = onItemClick
        this.lifecycle = lifecycle
        // lifecycle.coroutineScope cancels the uiState collector when the lifecycle is destroyed.
        this.coroutineScope = lifecycle.coroutineScope

        Timber.d("initialize")
        setupRecycler(panel)
    }

    fun prepareForPlayback() {
        Timber.d("PrepareForPlayback: ${player.uiState.value}")
        // Runs 500 ms later on the main thread. Until layout has produced children,
        // findCenteredViewHolder finds nothing and initializePlayer does nothing.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                initializePlayer()
            },
            500
        )
    }

    /**
     * Removes playerView from the active holder, releases the player and clears activeViewHolder
     * so that another holder can take over.
     */
    private fun releaseAndCleanupPlayer() {
        Timber.d("releaseAndCleanupPlayer")
        Timber.d("RemoveVideoView")
        activeViewHolder?.getPlayerContainer()?.removeView(playerView)
        playerAttached = false
        player.release()
        activeViewHolder?.hideLoading()
        activeViewHolder = null
    }

    private fun startPlayback() {
        Timber.d("startPlayback")
        // The holder's own release runs before any new play request.
        activeViewHolder?.release()

        activeViewHolder?.getPlayableAsset()?.let { asset ->
            // Only auto-play free assets
            if (asset.isFree && asset.isAvailableAt { DeferredValue(8).invoke() as Calendar }) {
                Timber.d("play: ${asset.title}, ${asset.id}")
                // volumeMuted true sets the volume to 0 and false sets it to 1; this applies only
                // when the instance is a LocalPlayer.
                val subtitlesEnabled = playerSettingsStore.volumeMuted
                val playerInstance = player.player.value
                if (playerInstance is LocalPlayer) {
                    playerInstance.exoPlayer.volume = if (subtitlesEnabled) 0f else 1f
                }
                // Virtual channels ask for HLS. Non-channel assets give a null type, so they pass
                // false.
                player.play(asset.id, isHlsPreferred = (asset as? Channel)?.type == ChannelType.VIRTUAL)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("onDetachedFromWindow() -> destroyAndCleanupPlayer()")
        // Leaving the window tears the player down fully, not just releasing it.
        destroyAndCleanupPlayer()
    }

    /**
     * After the normal release, it also destroys a LocalPlayer and clears the holder value, so the
     * next use needs createPlayer again via initializePlayer.
     */
    fun destroyAndCleanupPlayer() {
        Timber.d("destroyAndCleanupPlayer")
        releaseAndCleanupPlayer()
        player.release()
        val playerInstance = player.player.value
        if (playerInstance is LocalPlayer) {
            playerInstance.destroy()
        }
        player.playerHolder.value = null
    }
}
