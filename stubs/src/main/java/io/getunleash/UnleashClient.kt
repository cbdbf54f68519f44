// Stand-in for the Unleash Android proxy SDK (not served by any registry here): only the members this app calls.
package io.getunleash

import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Polls the proxy URL of its config for the toggles of the current context (GET with the context as query
 * parameters, the client key as Authorization) and answers isEnabled from the last answer.
 */
class UnleashClient(
    private val unleashConfig: UnleashConfig,
    unleashContext: UnleashContext = UnleashContext(),
    private val httpClient: OkHttpClient = OkHttpClient(),
) {
    @Volatile
    private var context: UnleashContext = unleashContext
    @Volatile
    private var toggles: Map<String, Boolean> = emptyMap()
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "unleash-poller").apply { isDaemon = true } }

    init {
        val interval = unleashConfig.pollingMode.pollIntervalSeconds
        executor.scheduleWithFixedDelay({ poll() }, 0, interval, TimeUnit.SECONDS)
    }

    fun isEnabled(toggleName: String, defaultValue: Boolean = false): Boolean = toggles[toggleName] ?: defaultValue

    /** Polls again with the new context; the future completes once that poll is done. */
    fun updateContext(context: UnleashContext): CompletableFuture<Void> {
        this.context = context
        val done = CompletableFuture<Void>()
        executor.execute {
            poll()
            done.complete(null)
        }
        return done
    }

    fun stop() {
        executor.shutdownNow()
    }

    private fun poll() {
        val url = try {
            unleashConfig.proxyUrl.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            return // No valid proxy URL configured: nothing to poll.
        }.newBuilder().apply {
            context.appName?.let { addQueryParameter("appName", it) }
            context.userId?.let { addQueryParameter("userId", it) }
            unleashConfig.environment?.let { addQueryParameter("environment", it) }
        }.build()
        val request = Request.Builder().url(url)
            .header("Authorization", unleashConfig.clientKey)
            .header("Accept", "application/json")
            .build()
        try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return
                val array = JSONObject(response.body?.string() ?: return).getJSONArray("toggles")
                val fetched = (0 until array.length()).associate {
                    val toggle = array.getJSONObject(it)
                    toggle.getString("name") to toggle.optBoolean("enabled", false)
                }
                if (fetched != toggles) {
                    toggles = fetched
                    unleashConfig.pollingMode.togglesUpdatedListener?.onTogglesUpdated()
                }
            }
        } catch (e: IOException) {
            // Unreachable proxy: keep the last known toggles until the next poll.
        } catch (e: org.json.JSONException) {
            // Malformed answer: keep the last known toggles.
        }
    }
}
