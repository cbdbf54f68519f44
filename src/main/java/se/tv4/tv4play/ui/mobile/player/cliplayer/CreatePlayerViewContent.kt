/*
 * Builds the Compose content of the clip player and keeps the playing video in step with the view
 * model's content state. It first picks the active player: the local player when there is no cast
 * provider, or else whatever getPlayerWithCasting returns for the current cast connection state. A
 * LaunchedEffect keyed on the playable content and a retry counter sets up stream tracking,
 * derives playback options and loads the video into that player. Load errors go to the player view
 * model, and the fragment draws the player UI, whose navigate-up action goes through a callback
 * that shares the retry counter.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.app.Application

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.ui.cast.getPlayerWithCasting
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors

import timber.log.Timber

internal class CreatePlayerViewContent(
    private val fragment: ClipPlayerFragment,
    private val player: LocalPlayerImpl,
    private val application: Application?,
    private val adsDisplay: AdsDisplayImpl,
    private val playerConfig: ClientConfig
) {
    @Composable
    operator fun invoke() {
        fragment.ApplyOrientation()

        // The counter is remembered across recompositions and keys the load effect, so any change
        // to it reruns the load for the same content.
        val playerRetryCount = remember { mutableIntStateOf(0) }

        val currentState by
        fragment.playerViewModel.contentState.observeAsState()

        // Any state other than Playable, including null before the first value arrives, becomes
        // null, and the effect then returns without loading.
        val contentState = currentState as? ContentState.Playable

        val castProvider = fragment.castProviderHolder.castProvider
        val activePlayer: Player =
            if (castProvider == null) {
                player
            } else {
                // Collecting this state recomposes on every change to the cast connection, so the
                // active player is chosen again for the new state.
                val connectionState by castProvider.connectionState.collectAsStateWithLifecycle()
                getPlayerWithCasting(
                    castConnectionState = connectionState,
                    initialPlayer = player,
                    castProvider = castProvider,
                    application = application!!,
                    adsDisplay = adsDisplay,
                    basePlaybackOptions = PlaybackOptions(),
                )
            }

        // Reloads the video when the content changes or a retry is requested
        LaunchedEffect(contentState, playerRetryCount.intValue) {
            contentState ?: return@LaunchedEffect
            val playableAsset = contentState.playableAsset
            Timber.d("createPlayerView - LaunchEffect. id: ${playableAsset?.title}, retry: ${playerRetryCount.intValue}")
            // When the playable asset is null, the tracking id and title come from the video
            // playback's own asset id and title.
            val trackingSource = fragment.clipPlayerViewModel.getTrackingPageName()
            Timber.d("setupStreamTracker: id ${playableAsset?.id}")
            fragment.streamPlayerTracker.setUp(
                videoId = playableAsset?.id ?: contentState.videoPlayback.video.assetId,
                title = playableAsset?.title ?: contentState.videoPlayback.video.title,
                pageName = trackingSource,
                autoPlayType = contentState.autoPlayType
            )
            // Autoplay is on for any autoPlayType except NONE. The live or availability flag is
            // the asset's availability at the current time when an asset exists, and the video's
            // isLive flag otherwise.
            val videoLoadOptions =
                fragment.playerConfigurationProvider.getPlaybackOptions(
                    playerConfig,
                    contentState.autoPlayType != AutoPlayType.NONE,
                    contentState.isStartover,
                    contentState.isResumed,
                    contentState.videoProgressMs,
                    if (playableAsset != null) playableAsset.isAvailableAt(CurrentTimeProvider()) else contentState.videoPlayback.video.isLive,
                    true,
                    contentState.videoPlayback.video.assetId
                )
            activePlayer.loadVideo(
                playback = contentState.videoPlayback,
                options = videoLoadOptions
            )
        }

        handlePlayerLoadErrors(activePlayer, fragment.playerViewModel)

        Timber.d("createPlayerView - Player")
        // This stays null until the content is Playable, so the player UI is drawn with no clip id
        // until then.
        val assetId = contentState?.videoPlayback?.video?.assetId
        // The callback is created once and holds the same counter that keys the load effect.
        val playerCallback = remember { ClipPlayerCallback(playerRetryCount = playerRetryCount) }
        fragment.Player(
            player = activePlayer,
            clipId = assetId,
            navigateUp = { playerCallback() },
        )
    }
}
