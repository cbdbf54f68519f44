package se.tv4.tv4play.ui.common.player.util

import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.tv4play.app.logging.CrashLogger
import timber.log.Timber

/**
 * Reports a playback error: always as a warning in the log, and to the crash logger as a handled
 * exception when [logError] is true.
 */
fun logPlayerError(error: PlaybackException, crashLogger: CrashLogger, logError: Boolean) {
    Timber.w(error, "Playback error ${error.errorCode}")
    if (logError) {
        crashLogger.logException("player", error.message ?: "Playback error", error)
    }
}
