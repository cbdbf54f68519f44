package se.tv4.tv4play.ui.common.player.trailer

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider

/**
 * Plays a trailer URL as a preview through the app's player, as [se.tv4.tv4play.ui.common.player.CardPlayer]
 * does for assets. [initialize] builds the player (and a view showing it); [play] does nothing until
 * then. [release] frees the player, after which [initialize] must run again.
 */
class TrailerPlayer(
    private val scope: CoroutineScope,
    private val playerConfigurationProvider: PlayerConfigurationProvider,
) {
    /** The trailer URL being played (null when none) and where its playback stands. */
    data class State(
        val trailer: String? = null,
        val playbackState: TrailerPlayerState = TrailerPlayerState.IDLE,
    )

    private val playerHolder = MutableStateFlow<LocalPlayer?>(null)
    val localPlayer: StateFlow<LocalPlayer?> = playerHolder.asStateFlow()

    private val viewHolder = MutableStateFlow<View?>(null)
    val playerView: StateFlow<View?> = viewHolder.asStateFlow()

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val mutablePlayerState = MutableStateFlow(TrailerPlayerState.IDLE)
    val playerState: StateFlow<TrailerPlayerState> = mutablePlayerState.asStateFlow()

    private var stateJob: Job? = null

    fun initialize(context: Context, lifecycle: Lifecycle) {
        if (playerHolder.value != null) release()
        val playerMode = PlayerMode.PREVIEW
        val playerConfig = playerConfigurationProvider.getPlayerConfig(playerMode, offlineEventSenderEnabled = false)
        val clientConfig = playerConfigurationProvider.getClientConfig(playerMode, context, context.resources.displayMetrics)
        val player = LocalPlayerImpl(
            context = context,
            application = context.applicationContext as Application,
            playerConfig = playerConfig,
            clientConfig = clientConfig,
            clientAuthentication = playerConfigurationProvider.getClientAuthentication(),
            onClose = {},
            parentLifecycle = lifecycle,
            adsDisplayImpl = AdsDisplayImpl(context),
            videoService = VideoServiceImpl(playerConfig, playerMode, scope),
        )
        playerHolder.value = player
        viewHolder.value = NordicPlayerView(context).also { it.player = player }
        stateJob = scope.launch {
            player.playbackState.collect { playbackState ->
                // Before play (or after stop) there is no trailer, so the player's own state is not reported.
                if (mutableState.value.trailer != null) setPlaybackState(playbackState.toTrailerPlayerState())
            }
        }
    }

    /** Starts [url] from the beginning; [muted] plays it without sound. */
    fun play(url: String, muted: Boolean) {
        val player = playerHolder.value ?: return
        mutableState.value = State(url, TrailerPlayerState.LOADING)
        mutablePlayerState.value = TrailerPlayerState.LOADING
        player.loadStream(url, PlaybackOptions(autoStart = true))
        player.exoPlayer.volume = if (muted) 0f else 1f
    }

    /** Stops the trailer but keeps the player for the next [play]. */
    fun stop() {
        playerHolder.value?.stop()
        mutableState.value = State()
        mutablePlayerState.value = TrailerPlayerState.IDLE
    }

    fun release() {
        stateJob?.cancel()
        stateJob = null
        playerHolder.value?.destroy()
        playerHolder.value = null
        viewHolder.value = null
        mutableState.value = State()
        mutablePlayerState.value = TrailerPlayerState.IDLE
    }

    private fun setPlaybackState(playbackState: TrailerPlayerState) {
        mutableState.value = mutableState.value.copy(playbackState = playbackState)
        mutablePlayerState.value = playbackState
    }

    private fun PlaybackState.toTrailerPlayerState(): TrailerPlayerState = when (this) {
        PlaybackState.BUFFERING -> TrailerPlayerState.LOADING
        PlaybackState.PLAYING -> TrailerPlayerState.PLAYING
        PlaybackState.FINISHED -> TrailerPlayerState.ENDED
        PlaybackState.UNINITIALISED, PlaybackState.CLOSED -> TrailerPlayerState.IDLE
    }
}
