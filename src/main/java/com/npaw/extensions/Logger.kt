/*
 * Tagged logger that forwards each message at a fixed severity and drops it when the shared
 * Log.level threshold filters it out, unless ignoreLevel is set.
 */
package com.npaw.extensions

internal class Logger(
    private val tag: String,
    private val ignoreLevel: Boolean = false
) {
    private fun reportLogMessage(
        logLevel: Log.Level,
        message: String
    ) {
        // A message passes when the global threshold's value is at most its own level's value, so
        // raising the threshold silences the lower-valued levels.
        if (ignoreLevel || Log.level.value <= logLevel.value) {
            logLevel.log(tag, message)
        }
    }

    fun debug(message: String) {
        reportLogMessage(Log.Level.DEBUG, message)
    }

    fun error(message: String) {
        reportLogMessage(Log.Level.ERROR, message)
    }

    fun info(message: String) {
        reportLogMessage(Log.Level.INFO, message)
    }

    fun verbose(message: String) {
        reportLogMessage(Log.Level.VERBOSE, message)
    }

    fun warn(message: String) {
        reportLogMessage(Log.Level.WARNING, message)
    }
}
