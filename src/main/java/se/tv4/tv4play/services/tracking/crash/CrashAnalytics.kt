package se.tv4.tv4play.services.tracking.crash

import se.tv4.tv4play.app.logging.CrashLogger

/** The crash reporter as tracking sees it: crashes are tagged with the signed-in user (null clears it). */
class CrashAnalytics(private val crashLogger: CrashLogger) {
    fun setUserId(userId: String?) {
        crashLogger.setUserId(userId.orEmpty())
    }
}
