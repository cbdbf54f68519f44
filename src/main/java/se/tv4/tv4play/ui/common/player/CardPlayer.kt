/*
 * Holds one preview-mode player for cards, driven by a coroutine scope that the caller supplies.
 * createPlayer must run first: it builds the player from PlayerConfigurationProvider, publishes it
 * through playerHolder, and keeps the video service and authentication that play needs. Each play
 * call cancels the previous load before starting a new one, and uiState maps the current player to
 * a CardPlayerState.
 */
package se.tv4.tv4play.ui.common.player

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.loadAsset
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider

class CardPlayer(
    private val coroutineScope: CoroutineScope,
    private val playerConfigurationProvider: PlayerConfigurationProvider
) {
    /**
     * Set only by createPlayer; while either is null, play launches nothing.
     */
    private var videoService: VideoServiceImpl? = null
    private var clientAuthentication: ClientAuthentication? = null
    /**
     * The load started by the latest play call, kept so that the next play or release can cancel
     * it.
     */
    private var playJob: Job? = null
    internal val playerHolder: MutableStateFlow<LocalPlayer?> = MutableStateFlow(null)
    val player: StateFlow<LocalPlayer?> = playerHolder.asStateFlow()

    // Follows the current player's state; DEFAULT while no player has been created.
    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState: StateFlow<CardPlayerState> = player
        .flatMapLatest { player ->
            if (player == null) {
                // A fresh flow that holds DEFAULT, so uiState resets as soon as the player is
                // cleared.
                return@flatMapLatest MutableStateFlow(CardPlayerState.DEFAULT)
            }
            // Assumes every player placed in playerHolder is a LocalPlayerImpl, because
            // playbackState and error are read from that type; a change in either recomputes the
            // state.
            with(player as LocalPlayerImpl) {
                playbackState.combine(error) { state, error ->
                    playerState(state, error)
                }
            }
        }
        .stateIn(coroutineScope, SharingStarted.Lazily, CardPlayerState.DEFAULT)

    fun createPlayer(context: Context, lifecycle: Lifecycle) {
        val playerMode = PlayerMode.PREVIEW
        val playerConfig = playerConfigurationProvider.getPlayerConfig(playerMode, offlineEventSenderEnabled = false)
        val displayMetrics = context.resources.displayMetrics
        val clientConfig = playerConfigurationProvider.getClientConfig(playerMode, context, displayMetrics)
        val videoService = VideoServiceImpl(playerConfig, playerMode, coroutineScope)
        val clientAuthentication = playerConfigurationProvider.getClientAuthentication()

        // Publishing the new player switches uiState to it; any previous player is replaced here
        // without being stopped.
        playerHolder.value = LocalPlayerImpl(
            context = context,
            application = context.applicationContext as Application,
            playerConfig = playerConfig,
            clientConfig = clientConfig,
            clientAuthentication = clientAuthentication,
            onClose = {},
            parentLifecycle = lifecycle,
            adsDisplayImpl = AdsDisplayImpl(context),
            videoService = videoService
        )
        // Stored after the player is built, so play can pass the same service and authentication
        // to loadAsset.
        this.videoService = videoService
        this.clientAuthentication = clientAuthentication
    }

    fun play(assetId: String, isHlsPreferred: Boolean) {
        // Local copies let the null check smart-cast and fix the values the coroutine will use.
        val videoService = videoService
        val clientAuthentication = clientAuthentication
        // Cancelled before the readiness check, so a call made before createPlayer still stops an
        // older load.
        playJob?.cancel()
        if (videoService != null && clientAuthentication != null) {
            playJob =
                coroutineScope.launch {
                    loadAsset(
                        player = player.value ?: return@launch,
                        assetId = assetId,
                        videoService = videoService,
                        clientAuthentication = clientAuthentication,
                        autoStartMediaSource = PlaybackOptions(autoStart = true),
                        preferredMediaFormat = if (isHlsPreferred) "hls" else null
                    )
                }
        }
    }

    fun release() {
        // The player stays in playerHolder, so uiState keeps following it after release.
        player.value?.stop()
        playJob?.cancel()
        playJob = null
    }
}
