package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState
import timber.log.Timber

/**
 * Loads each playable content state into the full-screen player as [InitPlayerContent]'s load
 * effect does: the stream tracker is set up, the video loaded with its playback options, and the
 * episodes of its season fetched. A new load happens only when the asset or its video changes (a
 * retry passes through Loading, so it loads again).
 *
 * InitPlayerContent is the fragment's compose content in its decompiled form (it holds exactly the
 * values onViewCreated makes); the fragment composes that content in its readable form (Player and
 * showEndScreen, with its own close and retry), so the load runs here beside it.
 */
internal suspend fun FullScreenPlayerFragment.loadPlayableContent(
    player: LocalPlayerImpl,
    clientConfig: ClientConfig,
    sessionId: String,
) {
    playerViewModel.contentStateSource.asFlow()
        .map { it as? ContentState.Playable }
        .distinctUntilChangedBy { it?.playableAsset?.id to it?.videoPlayback?.video?.assetId }
        .collectLatest { contentState ->
            contentState ?: return@collectLatest
            contentState.run {
                Timber.d("initPlayer - load. id: ${playableAsset?.id}")
                streamPlayerTracker.value.setUp(
                    playableAsset?.id ?: videoPlayback.video.assetId,
                    playableAsset?.title ?: videoPlayback.video.title,
                    sessionId,
                    autoPlayType,
                )
                val playbackOptions = playerConfigurationProvider.getPlaybackOptions(
                    clientConfig,
                    autoPlayType != AutoPlayType.NONE,
                    isStartover,
                    isResumed,
                    videoProgressMs,
                    playableAsset?.isAvailableAt { DateTimeUtils.gmtCalendar() } ?: false,
                    !isChannel,
                    videoPlayback.video.assetId,
                )
                player.loadVideo(videoPlayback, playbackOptions)
                // Anything that is not an Episode passes null series and season ids.
                playerEpisodesViewModel.fetchProgramAsset(
                    (playableAsset as? Episode)?.seriesId, (playableAsset as? Episode)?.seasonId
                )
            }
        }
}
