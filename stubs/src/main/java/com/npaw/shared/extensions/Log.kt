// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.shared.extensions

import com.npaw.core.util.extensions.Log.Level

/** Receiver of the module loggers (analytics, balancer) defined as extensions in their packages. */
object Log

/** Writes to logcat under its tag when the message level reaches the plugin's log level. */
class Logger(private val tag: String) {
    private fun log(level: Level, message: String) {
        if (com.npaw.core.util.extensions.Log.level.value <= level.value) {
            android.util.Log.println(level.priority, tag, message)
        }
    }

    fun verbose(message: String) = log(Level.VERBOSE, message)
    fun debug(message: String) = log(Level.DEBUG, message)
    fun info(message: String) = log(Level.INFO, message)
    fun warn(message: String) = log(Level.WARNING, message)
    fun error(message: String) = log(Level.ERROR, message)
}
