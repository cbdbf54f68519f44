/*
 * Handles a playback error from the clip player. It logs the error, walks the cause chain to find
 * a VideoLoadException, and reacts to that exception's error type. Missing-subscription and asset
 * errors close the activity, and geo or portability errors navigate to portability. Every other
 * case, including a chain with no VideoLoadException, goes to onError. A null error is neither
 * logged nor passed on.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.media3.exoplayer.ExoPlaybackException

import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.tv4play.ui.common.player.model.PlayerNavigatorEvent
import se.tv4.tv4play.ui.common.player.util.logPlayerError

internal class PlayerErrorHandler(
    private val fragment: ClipPlayerFragment,
    private val onError: (PlaybackException) -> Unit
) {
    suspend operator fun invoke(it: PlaybackException?) {
        // Every non-null error is logged before it is classified, with logError
        // false.
        it?.let { exception ->
            logPlayerError(exception, fragment.crashLogger, logError = false)
        }

        // Walks the cause chain looking for a VideoLoadException
        var cause: Throwable? = it
        // An ExoPlaybackException is followed into the inner exception that matches its type, and
        // any other type ends the walk with null. For example, a TYPE_SOURCE error that wraps a
        // VideoLoadException stops at that VideoLoadException.
        while (cause != null && cause !is VideoLoadException) {
            cause =
                when (cause) {
                    is ExoPlaybackException -> {
                        when (cause.type) {
                            ExoPlaybackException.TYPE_RENDERER -> cause.rendererException
                            ExoPlaybackException.TYPE_SOURCE -> cause.sourceException
                            ExoPlaybackException.TYPE_UNEXPECTED -> cause.unexpectedException
                            else -> null
                        }
                    }
                    else -> cause.cause
                }
        }
        val exception = cause as? VideoLoadException
        val errorType = exception?.errorDetails?.errorType

        // A null error type, from a chain with no VideoLoadException or no error details, falls to
        // the else branch, which hands onError the original error rather than the cause that was
        // found.
        when (errorType) {
            ErrorType.MISSING_SUBSCRIPTION, ErrorType.ASSET_EXPIRED, ErrorType.ASSET_NOT_FOUND -> fragment.requireActivity().finish()

            ErrorType.INVALID_GEO_LOCATION, ErrorType.PORTABILITY_REQUIRED -> fragment.navigatorViewModel.navigator.navigate(PlayerNavigatorEvent.NavigateToPortability)

            else -> it?.let { exception -> onError(exception) }
        }
    }

}
