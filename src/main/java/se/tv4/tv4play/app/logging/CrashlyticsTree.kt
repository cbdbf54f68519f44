package se.tv4.tv4play.app.logging

import android.util.Log
import timber.log.Timber

/**
 * Timber tree that hands the app's log to the crash loggers: info and up as breadcrumbs, and a
 * warning or error with a throwable as a handled exception.
 */
class CrashlyticsTree(private val crashLogger: CrashLogger) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.INFO) return
        if (t != null && priority >= Log.WARN) {
            crashLogger.logException(tag.orEmpty(), message, t)
        } else {
            crashLogger.logBreadcrumb(priority, tag.orEmpty(), message)
        }
    }
}
