/*
 * Only logs a non-null playback error, passing true as the third argument where the error
 * coroutine passes false.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.tv4play.ui.common.player.util.logPlayerError

internal class HandlePlayerEventsLogCoroutine(
    private val fragment: FullScreenPlayerFragment,
) {
    suspend operator fun invoke(error: PlaybackException?) {
        error?.let {
            logPlayerError(
                error = error, crashLogger = fragment.crashLogger.value, true,
            )
        }
    }
}
