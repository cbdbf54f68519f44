/*
 * Builds the diagnostics map for a playback error, adding the HTTP status and a short body when an
 * HTTP response error sits in the error's cause chain.
 */
package se.tv4.nordicplayer.player

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException

internal fun getErrorDetails(e: PlaybackException, impl: LocalPlayerImpl): Map<String, Any> {
    // Unwrap nested exceptions until an HTTP response error is found
    var current: Throwable? = e
    while (current != null) {
        // An ExoPlaybackException follows its type-specific cause, and other types end the walk;
        // the HTTP error stops it with current still pointing at it.
        current = when (current) {
            is ExoPlaybackException -> when (current.type) {
                ExoPlaybackException.TYPE_RENDERER -> current.rendererException
                ExoPlaybackException.TYPE_SOURCE -> current.sourceException
                ExoPlaybackException.TYPE_UNEXPECTED -> current.unexpectedException
                else -> null
            }

            is HttpDataSource.InvalidResponseCodeException -> break
            else -> current.cause
        }
    }
    val exception = current as? HttpDataSource.InvalidResponseCodeException
        ?: return impl.diagnostics

    // Added keys override same-named diagnostics entries.
    return impl.diagnostics + mapOf(
        "httpErrorCode" to exception.responseCode.toString(),
        "httpErrorBody" to (exception.responseBody.takeIf {
            // A 120-byte body is decoded as UTF-8; a 4000-byte body is reported as none.
            it.size in 0..299
        }?.let { String(it, Charsets.UTF_8) } ?: "none"),
    )
}
