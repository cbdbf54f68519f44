// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.extensions

/** The plugin's log level and its module loggers (core, analytics, diagnostics). */
object Log {
    enum class Level(val value: Int, private val priority: Int) {
        VERBOSE(1, android.util.Log.VERBOSE),
        DEBUG(2, android.util.Log.DEBUG),
        INFO(3, android.util.Log.INFO),
        WARNING(4, android.util.Log.WARN),
        ERROR(5, android.util.Log.ERROR),
        SILENT(6, android.util.Log.ASSERT);

        fun log(tag: String, message: String) {
            android.util.Log.println(priority, tag, message)
        }
    }

    @Volatile
    private var current = Level.ERROR

    val level: Level
        get() = current

    fun setLevel(level: Level) {
        current = level
    }

    internal val core = Logger("NpawCore")
    internal val analytics = Logger("NpawAnalytics")
    internal val diagnostics = Logger("NpawDiagnostics")
}
