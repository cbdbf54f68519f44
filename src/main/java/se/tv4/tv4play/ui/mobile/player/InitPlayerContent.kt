/*
 * Builds the full-screen player's Compose UI. It reads the playable content state from the
 * fragment's view model and derives playback options. It then picks either the local player or a
 * cast-capable one, loads the video whenever the content or the retry count changes, and draws the
 * player and the end screen. A retry counter shared with PlayerRetryAction drives reloads.
 */
package se.tv4.tv4play.ui.mobile.player

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.ui.cast.getPlayerWithCasting
import se.tv4.nordicplayer.ui.createTypography
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors
import timber.log.Timber

/**
 * The application is unwrapped with !! whenever the cast provider holder has a cast provider, so
 * it must be non-null in that case.
 */
internal class InitPlayerContent(
    private val fragment: FullScreenPlayerFragment,
    private val clientConfig: ClientConfig,
    private val localPlayer: LocalPlayerImpl,
    private val application: Application?,
    private val adsDisplay: AdsDisplayImpl,
    private val sessionId: String,
) {
    /**
     * Wraps the layout in a dark Material theme whose typography is built from the fragment's font
     * family.
     */
    @Composable
    fun Content() {
        MaterialTheme(
            colorScheme = darkColorScheme(),
            typography = createTypography(fragment.fontFamily)
        ) {
            InitPlayerLayout()
        }
    }

    @Composable
    private fun InitPlayerLayout() {
        // Raising this counter recomputes the playback options and reruns the load effect below.
        val retry = remember { mutableIntStateOf(0) }
        // Any state that is not Playable becomes null, so the player is drawn but nothing is
        // loaded.
        val contentState = fragment.playerViewModel.contentState
            .observeAsState().value as? ContentState.Playable
        // These are recomputed only when the retry count, the config or the content state changes.
        // With a null state, autoplay comes out true (null != NONE), the progress is 0 and the
        // other flags are false.
        val playbackOptions = remember(retry.intValue, clientConfig, contentState) {
            with(fragment.playerConfigurationProvider) {
                getPlaybackOptions(
                    clientConfig,
                    contentState?.autoPlayType != AutoPlayType.NONE,
                    contentState?.isStartover == true,
                    contentState?.isResumed == true,
                    contentState?.videoProgressMs ?: 0L,
                    contentState?.playableAsset?.isAvailableAt { DateTimeUtils.gmtCalendar() } ?: false,
                    contentState != null && !contentState.isChannel,
                    contentState?.videoPlayback?.video?.assetId,
                )
            }
        }
        // Without a cast provider the local player is used directly
        val playerFactory = fragment.castProviderHolder.value.castProvider?.let { castProvider ->
            getPlayerWithCasting(
                castProvider.connectionState.collectAsStateWithLifecycle().value,
                localPlayer,
                castProvider,
                application!!,
                adsDisplay,
                playbackOptions,
            )
        } ?: localPlayer
        // The cast player's progress reaches the view model as the local player's does (for the end screen).
        if (playerFactory !== localPlayer) LaunchedEffect(playerFactory) { fragment.initPlayer(playerFactory) }
        // Keyed on the asset id, the video asset id and the retry count, so changing any of them
        // starts a fresh load.
        LaunchedEffect(contentState?.playableAsset?.id, contentState?.videoPlayback?.video?.assetId, retry.intValue) {
            contentState ?: return@LaunchedEffect
            contentState.run {
                Timber.d(
                    "initPlayer - LaunchEffect. id: ${playableAsset?.id}, " +
                        "retry: ${retry.intValue}"
                )
                Timber.d("setupStreamTracker: id ${playableAsset?.id}")
                // The tracker is set up before loading. When there is no playable asset, it falls
                // back to the video's asset id and title.
                fragment.streamPlayerTracker.value.setUp(
                    playableAsset?.id ?: videoPlayback.video.assetId,
                    playableAsset?.title ?: videoPlayback.video.title,
                    sessionId,
                    autoPlayType,
                )
                playerFactory.loadVideo(videoPlayback, playbackOptions)
                // Series and season ids are both null unless the asset is an Episode.
                fragment.playerEpisodesViewModel.fetchProgramAsset(
                    (playableAsset as? Episode)?.seriesId, (playableAsset as? Episode)?.seasonId
                )
            }
        }
        // Load errors from the chosen player are routed into the player view model.
        handlePlayerLoadErrors(playerFactory, fragment.playerViewModel)
        Box(modifier = Modifier.fillMaxSize()) {
            // Receives the shared retry state so a retry can bump the counter.
            val playerFactoryCallbackFactory = PlayerRetryAction(contentState, fragment, retry)
            // A missing asset yields an empty id and no time restriction.
            fragment.Player(
                playerFactory,
                contentState?.playableAsset?.id.orEmpty(),
                playerFactoryCallbackFactory,
                contentState?.playableAsset?.isTimeRestricted ?: false,
                contentState?.parentalRating,
                contentState?.endScreenRecommendation
            )
            // The end screen is shown only when playable content exists.
            contentState?.run {
                fragment.showEndScreen(
                    modifier = Modifier.fillMaxSize(),
                    player = playerFactory,
                    playableAsset = playableAsset,
                    nextContentRecommendedTitle = endScreenRecommendation,
                )
            }
        }
    }
}
