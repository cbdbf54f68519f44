/*
 * Starts playback for a playable content state in three steps: it sets up the stream tracker, asks
 * the configuration provider for playback options and loads the video with them, then asks the
 * episodes view model to fetch the program asset. Wherever playableAsset is null, the id, title
 * and availability fall back to the video playback's own values.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState

import java.util.Calendar
import java.util.TimeZone
import timber.log.Timber

internal suspend fun initPlayer(
    playable: ContentState.Playable?,
    activity: TvPlayerActivity,
    config: ClientConfig,
    player: LocalPlayer
) {
    // Returning here means nothing is tracked, loaded or fetched until a Playable state arrives.
    playable ?: return // Content state is not playable

    Timber.i("initPlayer: LaunchEffect: ${playable.playableAsset?.title}")
    Timber.i("setupStreamTracker: id ${playable.playableAsset?.id}")
    // The tracking page name comes from the launching intent, with a default when that extra is
    // missing.
    activity.streamPlayerTracker.setUp(
        playable.playableAsset?.id ?: playable.videoPlayback.video.assetId,
        playable.playableAsset?.title ?: playable.videoPlayback.video.title,
        activity.intent.getStringExtra("se.tv4.tv4play.trackingPageName") ?: "",
        playable.autoPlayType
    )
    // Autoplay counts as on for every type except NONE; availability is checked against current
    // UTC time, or taken from the video's isLive flag without an asset; the later flag is false
    // only for channels.
    val options = activity.playerConfigurationProvider.getPlaybackOptions(
        config,
        playable.autoPlayType != AutoPlayType.NONE,
        playable.isStartover,
        playable.isResumed,
        playable.videoProgressMs,
        playable.playableAsset?.isAvailableAt { Calendar.getInstance(TimeZone.getTimeZone("UTC")) } ?: playable.videoPlayback.video.isLive,
        playable.playableAsset !is Channel,
        playable.videoPlayback.video.assetId
    )
    (player as LocalPlayerImpl).loadVideo(
        playable.videoPlayback, options
    )

    // Anything other than an Episode passes null series and season ids to fetchProgramAsset.
    val program = playable.playableAsset as? Episode
    activity.playerEpisodesViewModel.fetchProgramAsset(program?.seriesId, program?.seasonId)
}
