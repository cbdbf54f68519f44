/*
 * Logs a playback error, then searches its cause chain for a VideoLoadException to choose a
 * reaction: finish the activity, navigate to portability, or pass the error to the supplied
 * handler. A null error logs nothing and skips the search, and its handler branch does nothing.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.media3.exoplayer.ExoPlaybackException
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.tv4play.ui.common.player.model.PlayerNavigatorEvent
import se.tv4.tv4play.ui.common.player.util.logPlayerError

internal class HandlePlayerEventsErrorCoroutine(
    private val fragment: FullScreenPlayerFragment,
    private val handleApiError: (PlaybackException) -> Unit,
) {
    suspend operator fun invoke(error: PlaybackException?) {
        error?.let {
            logPlayerError(
                error = error,
                crashLogger = fragment.crashLogger.value,
                false,
            )
        }

        // Walks the cause chain, unwrapping ExoPlaybackException, until a VideoLoadException is found
        var cause: Throwable? = error
        // For an ExoPlaybackException, the next link is read from the field that matches its type,
        // and an unlisted type ends the search with null. Example: a chain from a
        // PlaybackException through a TYPE_SOURCE ExoPlaybackException reaches a
        // VideoLoadException via sourceException.
        while (cause != null && cause !is VideoLoadException) {
            cause = if (cause is ExoPlaybackException) {
                when (cause.type) {
                    ExoPlaybackException.TYPE_SOURCE -> cause.sourceException
                    ExoPlaybackException.TYPE_RENDERER -> cause.rendererException
                    ExoPlaybackException.TYPE_UNEXPECTED -> cause.unexpectedException
                    else -> null
                }
            } else {
                cause.cause
            }
        }

        // The cast holds because the loop only exits on null or a VideoLoadException; the original
        // error, not the cause that was found, goes to handleApiError.
        when ((cause as VideoLoadException?)?.errorDetails?.errorType) {
            ErrorType.MISSING_SUBSCRIPTION -> fragment.activity?.finish()
            ErrorType.ASSET_EXPIRED, ErrorType.ASSET_NOT_FOUND -> fragment.activity?.finish()
            ErrorType.INVALID_GEO_LOCATION,
            ErrorType.PORTABILITY_REQUIRED,
            -> fragment.navigatorViewModel.navigator.navigate(PlayerNavigatorEvent.NavigateToPortability)
            else -> error?.let(handleApiError)
        }
    }
}
