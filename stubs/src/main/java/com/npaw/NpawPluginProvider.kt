// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw

import com.npaw.analytics.utils.analytics
import com.npaw.shared.extensions.Log

/** Holds the single [NpawPlugin] of the app. */
object NpawPluginProvider {
    @Volatile
    private var pluginInstance: NpawPlugin? = null

    @JvmStatic
    fun initialize(builder: NpawPlugin.Builder) {
        synchronized(this) {
            if (pluginInstance?.destroyed != false) {
                pluginInstance = builder.build()
            } else {
                Log.analytics.error("NpawPlugin has already been initialized. Please avoid initializing it multiple times.")
            }
        }
    }

    /** The plugin, or null (logged) before [initialize] or after [destroy]. */
    @JvmStatic
    fun getInstance(): NpawPlugin? {
        val instance = pluginInstance?.takeUnless { it.destroyed }
        if (instance == null) Log.analytics.error("NpawPlugin has not been initialized. Please call initialize() before using it.")
        return instance
    }

    @JvmStatic
    fun destroy() {
        pluginInstance?.destroy()
        pluginInstance = null
    }
}
