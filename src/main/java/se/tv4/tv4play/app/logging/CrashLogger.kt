package se.tv4.tv4play.app.logging

/**
 * Crash reporting: user, device and state keys, breadcrumbs and handled exceptions.
 */
interface CrashLogger {
    fun setUserId(userId: String)

    fun logException(collectionName: String, message: String, t: Throwable)

    fun setAndroidTv(value: Boolean)

    fun setCustomKey(key: String, value: String)

    fun setInForeground(value: Boolean)

    fun logBreadcrumb(level: Int, collectionName: String, message: String)
}
