/*
 * Passes each non-null player error to logPlayerError with logError set and the activity's crash
 * logger, and ignores null emissions.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.tv4play.ui.common.player.util.logPlayerError

class PlaybackErrorLogger(private val activity: TvPlayerActivity) : FlowCollector<PlaybackException?> {
    override suspend fun emit(playbackError: PlaybackException?) {
        playbackError?.let {
            logPlayerError(it, activity.crashLogger, logError = true)
        }
    }
}
