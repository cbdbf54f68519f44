/*
 * Fans every CrashLogger call out to a list of loggers, such as the Bugsnag and Crashlytics ones,
 * so callers hold a single logger.
 */
package se.tv4.tv4play.app.logging

class DelegatingCrashLogger(private val delegates: ArrayList<CrashLogger>) : CrashLogger {
    override fun setUserId(userId: String) {
        dispatchToAll { it.setUserId(userId) }
    }

    override fun logException(collectionName: String, message: String, t: Throwable) {
        dispatchToAll { it.logException(collectionName, message, t) }
    }

    override fun setAndroidTv(value: Boolean) {
        dispatchToAll { it.setAndroidTv(value) }
    }

    override fun setCustomKey(key: String, value: String) {
        dispatchToAll { it.setCustomKey(key, value) }
    }

    override fun setInForeground(value: Boolean) {
        dispatchToAll { it.setInForeground(value) }
    }

    override fun logBreadcrumb(level: Int, collectionName: String, message: String) {
        dispatchToAll { it.logBreadcrumb(level, collectionName, message) }
    }

    /**
     * Delegates run in list order, and an Exception from one is logged and swallowed so that the
     * rest still receive the call. An Error is not caught, so it stops the loop.
     */
    private fun dispatchToAll(t: (CrashLogger) -> Unit) {
        for (delegate in delegates) {
            try {
                t.invoke(delegate)
            } catch (ex: Exception) {
                timber.log.Timber.w(ex, "Failed to call crash logger " + delegate.javaClass.simpleName)
            }
        }
    }
}
