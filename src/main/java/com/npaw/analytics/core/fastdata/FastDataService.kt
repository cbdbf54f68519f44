/*
 * Fetches the FastData configuration over HTTPS and passes each result to fastDataCallback. A
 * request starts at construction and on every requestConfig call, but only one runs at a time
 * because refreshingToken stays set while it is in flight. Listeners added during that window are
 * queued. They are told true once a server response is handled, or false if the request failed.
 */
package com.npaw.analytics.core.fastdata

import com.npaw.analytics.core.CoreAnalytics
import com.npaw.analytics.core.data.remote.HttpClientCallback
import com.npaw.analytics.core.data.remote.OkHttpWrapper
import com.npaw.extensions.Log
import com.npaw.extensions.MOSHI
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl

class FastDataService(
    val coreAnalytics: CoreAnalytics,
    private val httpClient: OkHttpWrapper,
    val fastDataCallback: FastDataCallback
) {

    /**
     * Errors thrown in the request coroutine are logged and the in-flight flag is cleared, so a
     * later requestConfig can start again; queued listeners are not invoked here.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.core.error("$exception")
        refreshingToken.set(false)
    }

    private val refreshingToken = AtomicBoolean(false)
    private val fastDataConfigListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    init {
        requestConfig()
    }

    private fun buildUrl(): String {
        val urlBuilder = HttpUrl.Builder()
            .scheme("https")
            .host("fastdata.example")
            .addPathSegment("data")
            .addQueryParameter("outputformat", "json")
            .addQueryParameter("system", coreAnalytics.accountCode)
            .addQueryParameter("pluginVersion", coreAnalytics.pluginVersion)
            .addQueryParameter("timemark", coreAnalytics.timemark.toString())

        return urlBuilder.build().toString()
    }

    /**
     * The flag is written after the callback, so it stays true through the placeholder update in
     * requestConfig and is cleared by the final one.
     */
    private fun updateFastDataConfig(fastDataConfig: FastDataConfig, refreshingFastDataToken: Boolean = false) {
        fastDataCallback.onResponse(fastDataConfig)
        refreshingToken.set(refreshingFastDataToken)
    }

    fun addFastDataListener(listener: (Boolean) -> Unit) {
        // Checking the flag and adding under the same lock as drainListeners means a listener is
        // either taken by the next drain or answered at once, never dropped.
        val queued = synchronized(fastDataConfigListeners) {
            refreshingToken.get() && fastDataConfigListeners.add(listener)
        }
        // With no request in flight the listener gets false immediately, even if an earlier fetch
        // succeeded.
        if (!queued) {
            listener.invoke(false)
        }
    }

    /**
     * Copying and clearing under one lock means each queued listener is invoked only once.
     */
    private fun drainListeners(): List<(Boolean) -> Unit> = synchronized(fastDataConfigListeners) {
        fastDataConfigListeners.toList().also { fastDataConfigListeners.clear() }
    }

    fun requestConfig() {
        // getAndSet checks and claims the flag in one step, so of two concurrent callers only one
        // proceeds.
        if (refreshingToken.getAndSet(true)) {
            // Already requesting config.
            return
        }

        // By default it is in refresh state
        updateFastDataConfig(FastDataConfig.base(), true)

        val scope = CoroutineScope(Dispatchers.Default + exceptionHandler)
        scope.launch {
            httpClient.sendAsync(buildUrl(), null as String?, object: HttpClientCallback {
                override fun onFailure(url: String, error: Throwable) {
                    Log.core.warn("Failed to get FastData response")
                    updateFastDataConfig(FastDataConfig.base())
                    drainListeners().forEach { it.invoke(false) }
                }

                override fun onResponse(url: String, response: String) {
                    // Malformed JSON is caught by runCatching and becomes null, which falls back
                    // to the base config yet still reports true to listeners.
                    val fastDataResponse = MOSHI.runCatching { adapter(Response::class.java).fromJson(response) }.getOrNull()
                    val fastDataConfig = fastDataResponse?.config ?: FastDataConfig.base()
                    updateFastDataConfig(fastDataConfig)
                    drainListeners().forEach { it.invoke(true) }
                }
            })
        }
    }

    @JsonClass(generateAdapter = true)
    data class Response(
        @Json(name = "q")
        val config: FastDataConfig
    )
}
