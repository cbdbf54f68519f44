package com.npaw

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.SystemClock


import com.npaw.analytics.app.AppAnalytics
import com.npaw.analytics.core.CoreAnalytics
import com.npaw.analytics.core.options.AnalyticsOptions
import com.npaw.analytics.core.params.Param
import com.npaw.analytics.core.util.extensions.createAnalyticsOkHttpClient
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.base.BaseAdapter
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.diagnostics.DiagnosticOptions
import com.npaw.extensions.Log


import java.util.Collections

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient

/**
 * Central plugin for managing all containing analytics modules.
 *
 * @property accountCode Account code required for all reports.
 * @property analyticsOptions Options for the `Core` module.
 * @property balancerOptions Options for the `Balancer` module.
 * @property diagnosticOptions Options for the `Diagnostic` module.
 * @property application Application instance used to access context.
 * @property analyticsUserAgent Http `user-agent` header to be used in all requests sent in
 *     the `Balancer` and `Analytics` modules (defaults to "okhttp/4.11.0 (Linux; U; Android [version]; [model] Build/[build_id])").
 * @property logLevel `Log.Level` value to be set on the app's log level (defaults to `Log.Level.ERROR`).
 */
@Suppress("unused")
class UnifiedPlugin private constructor(
    @get:Param(key = "accountCode", priority = 10) val accountCode: String,
    val analyticsOptions: AnalyticsOptions,
    val balancerOptions: BalancerOptions,
    val diagnosticOptions: DiagnosticOptions,
    val application: Application,
    analyticsUserAgent: String,
    logLevel: Log.Level = Log.Level.ERROR
) {
    val core: CoreAnalytics
    val balancer: Balancer
    val appAnalytics: AppAnalytics

    /**
     * Becomes true only at the end of destroy(), after core.destroy() returns.
     */
    @Volatile
    var destroyed = false
        internal set

    @Volatile
    private var isDestroying = false

    /**
     * Gets set to `true` upon calling `destroy()`.
     */
    fun isDestroying() = isDestroying

    /**
     * Reports the balancer's diagnostics and those of every `VideoAdapter`.
     */
    fun report() {
        balancer.diagnostics.report()
        synchronized(videoAdapters) { videoAdapters.toList() }.forEach {
            it.diagnostics.report()
        }
    }

    /**
     * The same instance feeds both core, through createAnalyticsOkHttpClient, and Balancer, which
     * receives it directly.
     */
    private val httpClient = OkHttpClient()
    private val videoAdapters = Collections.synchronizedList<VideoAdapter>(mutableListOf())

    /**
     * `VideoBuilder` instance for building `VideoAdapter`s.
     *
     * @see VideoBuilder
     */
    fun videoBuilder() = VideoBuilder()

    private val destroyScope: CoroutineScope
    private val diagnosticsJob: Job
    /**
     * Skips destroyed VideoAdapters, so only live ones cause a replacement. The argument is
     * checked against both the player and ad sides of each entry, and the matching side is
     * returned.
     */
    private fun verifyAdapterAlreadyExistsNotDestroyed(adapter: BaseAdapter<*>): BaseAdapter<*>? {
        videoAdapters.forEach {
            if (!it.isDestroyed) {
                when {
                    it.playerAdapter.equalsOrPlayerEquals(adapter) -> return it.playerAdapter
                    it.adAdapter.equalsOrPlayerEquals(adapter) -> return it.adAdapter
                }
            }
        }
        return null
    }

    /**
     * Removal goes through the iterator so the list is not modified behind an active iteration.
     */
    fun clearDestroyedVideos() {
        val vid = videoAdapters.iterator()
        while (vid.hasNext()) {
            if (vid.next().isDestroyed) vid.remove()
        }
    }

    /**
     * Matches by equality, or by sharing the same non-null player. A placeholder built with a null
     * player can therefore only match by equality.
     */
    private fun BaseAdapter<*>.equalsOrPlayerEquals(adapter: BaseAdapter<*>) =
        this == adapter || (player != null && player == adapter.player)


    /**
     * Core is created first because Balancer and AppAnalytics take it as a constructor argument.
     */
    init {
        val client = httpClient.createAnalyticsOkHttpClient()
        core = CoreAnalytics(accountCode, client, analyticsUserAgent, analyticsOptions, application.applicationContext)

        balancer = Balancer(
            core.accountCode,
            balancerOptions,
            application.applicationContext,
            diagnosticOptions,
            httpClient,
            core
        )

        appAnalytics = AppAnalytics(core, analyticsOptions, application)

        // Failures inside destroyScope are logged instead of propagating to the caller.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.core.error("Error destroying plugin: $exception")
            }
        }
        destroyScope = CoroutineScope(Dispatchers.IO + handler)

        // This job has its own handler, so a failed diagnostics report is logged rather than
        // thrown.
        diagnosticsJob = CoroutineScope(SupervisorJob() + Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Log.diagnostics.error("❌ Failed to report diagnostics: $exception")
                }
            }).launch {
            // elapsedRealtime is monotonic and includes deep sleep, so changing the wall clock
            // cannot shorten or stretch the wait measured from this point.
            val initHour = SystemClock.elapsedRealtime()
            // Re-evaluated on every check; when the balancer settings carry no diagnosticTool, the
            // builder's diagnosticOptions apply. With the builder default of 5 * 60 * 1000 =
            // 300000 ms, the report below runs once, about five minutes after construction.
            val diagnostic = { balancer.currentSettings.diagnosticTool ?: diagnosticOptions }

            // Wait for the report trigger timeout, re-read on every check since balancer settings may change it
            while (initHour > SystemClock.elapsedRealtime() - diagnostic().reportTriggerTimeoutMilliseconds) {
                delay(100)
            }
            // Runs once; only the VideoAdapters still in the list at this moment are reported.
            report()
        }
        // Set after the modules are created, so messages logged while constructing them follow
        // whatever level was in effect before.
        Log.setLevel(logLevel)
    }

    /**
     * Builder for creating `UnifiedPlugin` instances.
     */
    class Builder {
        private val application: Application
        private var accountCode: String
        private var analyticsUserAgent: String
        private var logLevel: Log.Level
        private var diagnosticOptions: DiagnosticOptions
        private var analyticsOptions: AnalyticsOptions
        private var balancerOptions: BalancerOptions

        /**
         * @param activity Application's activity context.
         * @param accountCode Account code required for all reports.
         */
        @Throws(NullPointerException::class)
        constructor(
            activity: Activity,
            accountCode: String
        ) : this(activity.application, accountCode)

        /**
         * @param application Application instance used to access context.
         * @param accountCode Account code required for all reports.
         */
        constructor(
            application: Application,
            accountCode: String
        ) {
            this.application = application
            this.accountCode = accountCode
            // Built from Build.VERSION.RELEASE, Build.MODEL and Build.ID of the running device.
            this.analyticsUserAgent =
                "okhttp/4.11.0 (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})"
            this.logLevel = Log.Level.ERROR
            // Diagnostics start disabled; the report trigger is 5 * 60 * 1000 = 300000 ms.
            this.diagnosticOptions = DiagnosticOptions(
                disabled = true,
                duringSession = true,
                whenFinished = true,
                reportTriggerTimeoutMilliseconds = 5 * 60 * 1000,
            )
            // Each setter below keeps the current value when given null.
            this.analyticsOptions = AnalyticsOptions()
            this.balancerOptions = BalancerOptions()
        }

        /**
         * Sets the `AnalyticsOptions` module options.
         */
        fun setAnalyticsOptions(analyticsOptions: AnalyticsOptions?) =
            apply { this.analyticsOptions = analyticsOptions ?: this.analyticsOptions }

        /**
         * @see Builder.analyticsUserAgent
         */
        fun setAnalyticsUserAgent(value: String?) =
            apply { this.analyticsUserAgent = value ?: this.analyticsUserAgent }

        /**
         * Sets the `BalancerOptions` module options.
         */
        fun setBalancerOptions(balancerOptions: BalancerOptions?) =
            apply { this.balancerOptions = balancerOptions ?: this.balancerOptions }

        /**
         * Sets the `DiagnosticOptions` module options.
         */
        fun setDiagnosticOptions(diagnosticOptions: DiagnosticOptions?) =
            apply { this.diagnosticOptions = diagnosticOptions ?: this.diagnosticOptions }

        /**
         * @see Builder.logLevel
         */
        fun setLogLevel(value: Log.Level?) =
            apply { this.logLevel = value ?: this.logLevel }

        /**
         * Creates a `UnifiedPlugin` instance with the current configuration.
         */
        fun build() = UnifiedPlugin(
            accountCode,
            analyticsOptions,
            balancerOptions,
            diagnosticOptions,
            application,
            analyticsUserAgent,
            logLevel
        )
    }

    /**
     * Builder for creating `VideoAdapter` instances.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    inner class VideoBuilder {
        private var identifier = "default"
        private var options = VideoOptions()
        /**
         * Unlike the other setters, passing null here clears the value, and build then falls back
         * to a placeholder.
         */
        private var playerAdapter: PlayerAdapter<*>? = null
        private var adAdapter: AdAdapter<*>? = null

        /**
         * @param identifier Identifier of the `VideoAdapter` instance to be built.
         * `"default"` by default.
         */
        fun setIdentifier(identifier: String?) =
            apply { this.identifier = identifier ?: this.identifier }

        /**
         * @param options Options for the `VideoAdapter` module.
         */
        fun setOptions(options: VideoOptions?) =
            apply { this.options = options ?: this.options }

        /**
         * @param playerAdapter `PlayerAdapter` instance to bind to the `VideoAdapter`.
         */
        fun setPlayerAdapter(playerAdapter: PlayerAdapter<*>?) =
            apply { this.playerAdapter = playerAdapter }

        /**
         * @param adAdapter `AdAdapter` instance to bind to the `VideoAdapter`.
         */
        fun setAdAdapter(adAdapter: AdAdapter<*>?) =
            apply { this.adAdapter = adAdapter }

        /**
         * Creates a `VideoAdapter` instance with the current configuration.
         *
         * **Note:** When duplicate instances of a `PlayerAdapter.player` and/or identifier exist, the previous instance will be automatically destroyed.
         */
        fun build() = synchronized(this@UnifiedPlugin) {
            // Synchronized on the plugin so two concurrent builds cannot both miss the same
            // duplicate. Adapter duplicates are resolved first, then identifier duplicates, and
            // only then is the new adapter created.
            playerAdapter?.let {
                verifyAdapterAlreadyExistsNotDestroyed(it)?.let { adapter ->
                    (if (adapter == playerAdapter) StringBuilder("Duplicate PlayerAdapter instance detected. Instance already exists in an undestroyed VideoAdapter (${adapter.videoAdapter?.identifier})") else StringBuilder("Player instance in PlayerAdapter already exists in an undestroyed VideoAdapter (${adapter.videoAdapter?.identifier})"))
                        .append(". Destroying previous VideoAdapter instance.")
                        .toString()
                        .let { message ->
                            Log.analytics.warn(message)
                            // The whole previous VideoAdapter is destroyed, not just the clashing
                            // adapter.
                            adapter.videoAdapter?.destroy()
                        }
                }
            }
            adAdapter?.let {
                verifyAdapterAlreadyExistsNotDestroyed(it)?.let { adapter ->
                    (if (adapter == adAdapter) StringBuilder("Duplicate AdAdapter instance detected. Instance already exists in an undestroyed VideoAdapter (${adapter.videoAdapter?.identifier})") else StringBuilder("Player instance in AdAdapter already exists in an undestroyed VideoAdapter (${adapter.videoAdapter?.identifier})"))
                        .append(". Destroying previous VideoAdapter instance.")
                        .toString()
                        .let { message ->
                            Log.analytics.warn(message)
                            adapter.videoAdapter?.destroy()
                        }
                }
            }

            // Two builds without setIdentifier both use "default", so the second replaces the
            // first.
            videoAdapters.find { it.identifier == identifier && !it.isDestroyed }?.let {
                Log.analytics.warn("Duplicate VideoAdapter identifier detected. Destroying previous VideoAdapter instance.")
                it.destroy()
            }

            val newVideoAdapter = VideoAdapter(
                this@UnifiedPlugin,
                options,
                identifier,
                playerAdapter ?: PlayerAdapter<Any?>(null, null).apply {
                    ignoreInDiagnostics = true
                },
                adAdapter ?: AdAdapter<Any?>(null).apply {
                    ignoreInDiagnostics = true
                },
            )

            // Destroyed entries are pruned on every build, which keeps the list from growing with
            // dead adapters.
            clearDestroyedVideos()
            videoAdapters.add(newVideoAdapter)
            newVideoAdapter
        }
    }

    /**
     * Destroys all `Analytics`, `Diagnostics`, and `Balancer` instances launched by the plugin.
     *
     * ### Order of Execution
     *
     * 1. The balancer is destroyed
     * 2. All video adapters are destroyed (waiting up to one second)
     * 3. AppAnalytics is destroyed (waiting up to one second)
     * 4. Core is destroyed
     */
    fun destroy() {
        // Repeated or overlapping calls return here; both flags are volatile so other threads see
        // the change.
        if (isDestroying || destroyed) return
        isDestroying = true
        Log.analytics.warn("UnifiedPlugin instance destroyed through destroy()")
        diagnosticsJob.cancel()
        // Called directly, before the block handed to destroyScope below.
        balancer.destroy()
        destroyScope.launch {
            val destroyVideoAdaptersJobs = arrayListOf<Deferred<Unit>>()
            for (videoAdapter in synchronized(videoAdapters) { videoAdapters.toList() }) {
                destroyVideoAdaptersJobs.add(async {
                    videoAdapter.destroy()
                    // Waits on the flag rather than trusting destroy() alone, since the flag may
                    // still be false when destroy() returns.
                    while (!videoAdapter.isDestroyed)
                        delay(50)
                })
            }
            // On timeout the failure is only logged and teardown continues with AppAnalytics.
            try {
                withTimeout(1000) {
                    destroyVideoAdaptersJobs.awaitAll()
                }
            } catch (_: TimeoutCancellationException) {
                Log.analytics.warn("Timeout while waiting for VideoAdapters to be destroyed.")
                destroyVideoAdaptersJobs.forEach { it.cancel() }
            }
            // Cleared whether or not every adapter finished, so adapters that timed out are no
            // longer tracked or reported.
            videoAdapters.clear()

            val appAnalyticsJob = async {
                appAnalytics.destroy()
                while (!appAnalytics.isDestroyed)
                    delay(50)
            }
            try {
                withTimeout(1000) {
                    appAnalyticsJob.await()
                }
            } catch (_: TimeoutCancellationException) {
                Log.analytics.warn("Timeout while waiting for AppAnalytics to be destroyed.")
            }

            // Core goes last because Balancer and AppAnalytics were both constructed with it.
            // destroyed becomes true only after core.destroy(). If anything earlier in this block
            // throws, the handler on destroyScope logs it and destroyed stays false. isDestroying
            // stays true, so later destroy() calls return at the guard.
            withContext(Dispatchers.Main) {
                core.destroy()
                if (!destroyed) destroyed = true
            }
        }
    }
}
