/*
 * Sends crash-reporting calls to Firebase Crashlytics, which stores all custom values as string
 * keys.
 */
package se.tv4.tv4play.app.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale

class CrashlyticsCrashLogger : CrashLogger {
    override fun setUserId(userId: String) = FirebaseCrashlytics.getInstance().setUserId(userId)

    /**
     * The log line is written before recordException so that it is included with the non-fatal
     * report.
     */
    override fun logException(collectionName: String, message: String, t: Throwable) {
        FirebaseCrashlytics.getInstance().log(String.format(Locale.US, "I/TAG: %s %s", collectionName, message))
        FirebaseCrashlytics.getInstance().recordException(t)
    }

    /**
     * The Boolean becomes the string "true" or "false" because it is passed through toString.
     */
    override fun setAndroidTv(value: Boolean) = FirebaseCrashlytics.getInstance().setCustomKey("isAndroidTv", value.toString())

    override fun setCustomKey(key: String, value: String) = FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    override fun setInForeground(value: Boolean) = FirebaseCrashlytics.getInstance().setCustomKey("inForeground", value.toString())
    /**
     * The level argument has no effect on the output, which is always the same formatted log line
     * whatever the severity.
     */
    override fun logBreadcrumb(level: Int, collectionName: String, message: String) =
        FirebaseCrashlytics.getInstance().log(
            String.format(
                Locale.US,
                "I/TAG: %s %s",
                collectionName,
                message
            )
        )
}
