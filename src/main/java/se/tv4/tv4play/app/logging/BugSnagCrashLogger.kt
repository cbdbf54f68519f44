/*
 * Sends crash-reporting calls to Bugsnag, with user id, device, state and custom values stored as
 * metadata sections.
 */
package se.tv4.tv4play.app.logging

import com.bugsnag.android.Bugsnag
import java.util.Locale

class BugSnagCrashLogger : CrashLogger {
    override fun setUserId(userId: String) = Bugsnag.setUser(userId, null, null)

    /**
     * The breadcrumb is left before notify so that the formatted collection and message appear
     * alongside the reported exception.
     */
    override fun logException(collectionName: String, message: String, t: Throwable) {
        Bugsnag.leaveBreadcrumb(String.format(Locale.US, "I/TAG: %s %s", collectionName, message))
        Bugsnag.notify(t)
    }

    override fun setAndroidTv(value: Boolean) = Bugsnag.addMetadata("device", "isAndroidTv", value)

    override fun setCustomKey(key: String, value: String) = Bugsnag.addMetadata("custom", key, value)
    override fun setInForeground(value: Boolean) = Bugsnag.addMetadata("state", "inForeground", value)
    /**
     * Uses the same formatted breadcrumb text as logException, so a breadcrumb reading "I/TAG:
     * player stalled" comes from collection "player" and message "stalled".
     */
    override fun logBreadcrumb(level: Int, collectionName: String, message: String) {
        Bugsnag.leaveBreadcrumb(String.format(Locale.US, "I/TAG: %s %s", collectionName, message))
    }
}
