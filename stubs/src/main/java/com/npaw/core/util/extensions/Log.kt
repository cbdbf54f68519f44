// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.core.util.extensions

/** Global log level of the plugin; messages below it are dropped. */
object Log {
    enum class Level(val value: Int, internal val priority: Int) {
        VERBOSE(1, android.util.Log.VERBOSE),
        DEBUG(2, android.util.Log.DEBUG),
        INFO(3, android.util.Log.INFO),
        WARNING(4, android.util.Log.WARN),
        ERROR(5, android.util.Log.ERROR),
        SILENT(6, android.util.Log.ASSERT)
    }

    @Volatile
    @JvmStatic
    var level: Level = Level.ERROR
}
