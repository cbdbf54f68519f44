package se.tv4.nordicplayer.ui.cast

import android.app.Application

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner

import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastPlayer
import se.tv4.nordicplayer.player.cast.CastProviderImpl
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl

/**
 * Swaps between a local and a cast player as the cast connection changes, handing over video,
 * position and play state. Returns the player to use for this composition.
 */
@Composable
fun getPlayerWithCasting(
    castConnectionState: CastConnectionState,
    initialPlayer: LocalPlayerImpl,
    castProvider: CastProviderImpl,
    application: Application,
    adsDisplay: AdsDisplayImpl,
    basePlaybackOptions: PlaybackOptions
): Player {
    val playerState = remember(initialPlayer) {
        mutableStateOf<Player>(initialPlayer)
    }

    // While connecting, the local player halts where it is; its session still counts as playing, so the handover
    // moves its play state on (a stopped player would have ended). SideEffect runs only after the composition is applied.
    if (castConnectionState == CastConnectionState.CONNECTING && !playerState.value.isRemote) {
        SideEffect {
            (playerState.value as? LocalPlayer)?.pauseWithoutUpdatingState()
        }
    }

    val isConnected =
        when (castConnectionState) {
            CastConnectionState.CONNECTED -> true
            else -> false
        }
    val parentLifecycle = LocalLifecycleOwner.current.lifecycle
    val oldPlayer = playerState.value
    // Replace the current player when it no longer matches the cast connection state
    val player =
        if (isConnected == playerState.value.isRemote) {
            playerState.value
        } else {
            if (isConnected) {
                val currentPlayer = playerState.value
                CastPlayer(
                    castProvider = castProvider,
                    config = currentPlayer.playerConfig,
                    clientConfig = currentPlayer.clientConfig,
                    authentication = currentPlayer.playerInit.clientAuthentication,
                    refreshToken = null,
                    lifecycle = parentLifecycle,
                    videoService = currentPlayer.videoService,
                    basePlaybackOptions = currentPlayer.playVideo.value?.playbackOptions ?: basePlaybackOptions,
                    consentStringProvider = currentPlayer.playerInit.consentStringProvider,
                )
            } else {
                val currentPlayer = playerState.value
                LocalPlayerImpl(
                    context = LocalContext.current,
                    application = application,
                    playerConfig = currentPlayer.playerConfig,
                    clientConfig = currentPlayer.clientConfig,
                    clientAuthentication = currentPlayer.playerInit.clientAuthentication,
                    onClose = {},
                    parentLifecycle = parentLifecycle,
                    adsDisplayImpl = adsDisplay,
                    videoService = currentPlayer.videoService,
                    consentStringProvider = currentPlayer.playerInit.consentStringProvider,
                )
            }
        }

    // Keyed on both players, so it reruns only after a swap or a new initialPlayer. Ads on the old
    // player are skipped and cleared before handing over.
    LaunchedEffect(player, oldPlayer) {
        // Read before the ads stop, so the video goes on playing on the new player.
        val wasPlaying = oldPlayer.isPlaying.value
        if (oldPlayer.adState.value != null) {
            oldPlayer.stop()
            (oldPlayer as? LocalPlayer)?.adsProvider?.value?.destroy()
        }

        if (player.playVideo.value == oldPlayer.playVideo.value) {
            if (wasPlaying) {
                player.play()
            }

            // The position is truncated to whole seconds, e.g. 12 345 ms seeks to 12 s.
            player.seek((oldPlayer.position ?: 0L).toDuration(DurationUnit.MILLISECONDS).inWholeSeconds.seconds.inWholeMilliseconds)
        } else {
            oldPlayer.playVideo.value?.let { videoUrl ->
                player.loadVideo(
                    videoUrl.videoPlayback,
                    videoUrl.playbackOptions.copy(
                        autoStart = wasPlaying,
                        startPositionMs = oldPlayer.position ?: 0L,
                    ),
                )
            }
        }
    }
    // The state is written after composition, not during it. The next recomposition then keeps
    // this player instead of building another.
    if (playerState.value != player) {
        SideEffect {
            playerState.value = player
        }
    }
    return player
}
