/*
 * Turns each player error into a reaction on screen. It first logs a non-null error through
 * logPlayerError with logError off. It then walks the chain of wrapped errors to find a
 * VideoLoadException and reads its error type. Geo-location and portability failures show a dialog
 * whose button finishes the activity. Expired or missing assets and a missing subscription finish
 * the activity at once, and any other non-null error is passed to onError.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.media3.exoplayer.ExoPlaybackException
import fi.welnevik.R
import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.tv4play.ui.common.player.util.logPlayerError
import timber.log.Timber

class ErrorCollector(
    private val activity: TvPlayerActivity,
    private val onError: (error: PlaybackException) -> Unit
) : FlowCollector<PlaybackException?> {
    override suspend fun emit(error: PlaybackException?) {
        error?.let {
            logPlayerError(it, activity.crashLogger, logError = false)
        }
        // The sequence starts at error itself and stops at the first null step, so a null error
        // gives an empty sequence and a null geoError. For example, a TYPE_SOURCE
        // ExoPlaybackException whose sourceException is a VideoLoadException yields that
        // exception's errorType.
        val geoError =
            generateSequence<Throwable>(error) {
                // ExoPlaybackException keeps the underlying error in a field chosen by its type
                if (it is ExoPlaybackException) {
                    when (it.type) {
                        ExoPlaybackException.TYPE_SOURCE -> it.sourceException
                        ExoPlaybackException.TYPE_RENDERER -> it.rendererException
                        ExoPlaybackException.TYPE_UNEXPECTED -> it.unexpectedException
                        else -> null
                    }
                } else {
                    it.cause
                }
            }.filterIsInstance(VideoLoadException::class.java)
                .firstOrNull()
                ?.errorDetails
                ?.errorType
        // A null error reaches the else branch and does nothing, because onError is only called
        // through error?.let.
        when (geoError) {
            ErrorType.INVALID_GEO_LOCATION,
            ErrorType.PORTABILITY_REQUIRED -> {
                activity.showDialog(
                    titleId = R.string.player__error_message__geo_location_headline,
                    messageId = R.string.player__error_message__geo_location_description,
                    buttonTextId = R.string.general__ok
                ) {
                    activity.finish()
                }
            }
            ErrorType.ASSET_EXPIRED,
            ErrorType.ASSET_NOT_FOUND -> {
                Timber.wtf("Not published error for asset ${activity.playerViewModel.videoAssetId}")
                activity.finish()
            }
            ErrorType.MISSING_SUBSCRIPTION -> activity.finish()
            else -> error?.let { onError(it) }
        }
    }
}
