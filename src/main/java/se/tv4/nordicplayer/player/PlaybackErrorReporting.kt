package se.tv4.nordicplayer.player

import se.tv4.nordicplayer.state.PlaybackException

/**
 * Reports a failure to load or play [assetId] through the player's error path: a PlaybackException
 * is passed on as it is, any other error is wrapped (fatal, with the asset id in its metadata).
 */
fun Player.handlePlaybackError(assetId: String, exception: Throwable) {
    reportError(
        exception as? PlaybackException
            ?: PlaybackException(
                message = exception.message ?: "",
                cause = exception,
                metadata = mapOf("assetId" to assetId),
                fatal = true,
            )
    )
}
