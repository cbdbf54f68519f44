// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw

import android.app.Activity
import android.app.Application
import com.npaw.analytics.utils.analytics
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.NPAWBalancer
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.extensions.Log
import java.util.Collections

/** Plugin holding the account's options, the balancer and the video adapters built through [videoBuilder]. */
class NpawPlugin private constructor(
    val accountCode: String,
    val analyticsOptions: AnalyticsOptions,
    val balancerOptions: BalancerOptions,
    val application: Application,
) : NPAWBalancer {
    override val balancer = Balancer(balancerOptions)

    private val videoAdapters = Collections.synchronizedList(mutableListOf<VideoAdapter>())

    @Volatile
    var destroyed = false
        private set

    fun videoBuilder() = VideoBuilder()

    /** Destroys the balancer and every video adapter. */
    fun destroy() {
        if (destroyed) return
        balancer.destroy()
        synchronized(videoAdapters) { videoAdapters.forEach { it.destroy() } }
        videoAdapters.clear()
        destroyed = true
    }

    class Builder(private val application: Application, private val accountCode: String) {
        private var logLevel = Log.Level.ERROR
        private var analyticsOptions = AnalyticsOptions()
        private var balancerOptions = BalancerOptions()

        constructor(activity: Activity, accountCode: String) : this(activity.application, accountCode)

        fun setLogLevel(value: Log.Level?) = apply { logLevel = value ?: logLevel }

        fun setAnalyticsOptions(value: AnalyticsOptions?) = apply { analyticsOptions = value ?: analyticsOptions }

        fun setBalancerOptions(value: BalancerOptions?) = apply { balancerOptions = value ?: balancerOptions }

        fun build(): NpawPlugin {
            Log.level = logLevel
            return NpawPlugin(accountCode, analyticsOptions, balancerOptions, application)
        }
    }

    /** Builds a [VideoAdapter]; a view with the same identifier that is still alive is destroyed first. */
    inner class VideoBuilder {
        private var identifier = "default"
        private var options = VideoOptions()
        private var playerAdapter: PlayerAdapter<*>? = null
        private var adAdapter: AdAdapter<*>? = null

        fun setIdentifier(identifier: String?) = apply { this.identifier = identifier ?: this.identifier }
        fun setOptions(options: VideoOptions?) = apply { this.options = options ?: this.options }
        fun setPlayerAdapter(playerAdapter: PlayerAdapter<*>?) = apply { this.playerAdapter = playerAdapter }
        fun setAdAdapter(adAdapter: AdAdapter<*>?) = apply { this.adAdapter = adAdapter }

        fun build(): VideoAdapter = synchronized(this@NpawPlugin) {
            synchronized(videoAdapters) {
                videoAdapters.filter { it.identifier == identifier && !it.isDestroyed }.forEach {
                    com.npaw.shared.extensions.Log.analytics.warn("Duplicate VideoAdapter identifier detected. Destroying previous VideoAdapter instance.")
                    it.destroy()
                }
                videoAdapters.removeAll { it.isDestroyed }
            }
            VideoAdapter(
                options,
                identifier,
                playerAdapter ?: PlayerAdapter<Any?>(null, null).apply { ignoreInDiagnostics = true },
                adAdapter ?: AdAdapter<Any?>(null).apply { ignoreInDiagnostics = true },
            ).also { videoAdapters.add(it) }
        }
    }
}
