/*
 * Starts cast playback and reports any failure other than cancellation to the playback error
 * handler under the video's asset id.
 */
package se.tv4.nordicplayer.player.cast

import se.tv4.nordicplayer.player.handlePlaybackError
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.VideoPlayback
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CastPlayer.startInBackground(
    background: Boolean,
    playback: VideoPlayback,
    options: PlaybackOptions,
) {
    try {
        startPlayback(options, playback, background)
    } catch (e: CancellationException) {
        // Rethrown so that cancellation ends the coroutine instead of being reported as a playback
        // error.
        throw e
    } catch (e: Exception) {
        handlePlaybackError(playback.video.assetId, e)
    }
}
