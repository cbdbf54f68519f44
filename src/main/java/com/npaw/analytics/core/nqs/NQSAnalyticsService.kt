/*
 * Queues analytics events and sends them over HTTPS from one background coroutine. A public send
 * call only enqueues a RequestData. The consumer coroutine waits until the fast-data config has a
 * non-blank host, then takes requests one at a time, builds each URL, and hands it to the OkHttp
 * wrapper. Failures are retried up to three attempts before the fail callback runs. destroy stops
 * new events, cancels the scope and enqueues a marker so the blocked consumer can exit.
 */
package com.npaw.analytics.core.nqs

import com.npaw.analytics.core.data.RequestData
import com.npaw.analytics.core.data.remote.HttpClientCallback
import com.npaw.analytics.core.data.remote.OkHttpWrapper
import com.npaw.analytics.core.fastdata.repository.FastDataConfigRepository
import com.npaw.extensions.Log
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.HttpUrl

internal class NQSAnalyticsService(
    private val fastDataRepository: FastDataConfigRepository,
    private val httpClient: OkHttpWrapper
) : AnalyticsService {

    /**
     * Set either by destroy or when the consumer job finishes for any reason; once true, the
     * public send drops new events.
     */
    @Volatile
    var isDestroyed: Boolean = false
        private set

    // Special marker value I use to kill the consumer when I'm done with this object
    private val DESTROY_SERVICE_REQUEST = RequestData(
        HashMap(),
        null,
        "DESTROY_SERVICE"
    )
    /**
     * Keys that buildUrl copies from the params map into the URL query string.
     */
    private val QUERY_PARAMS = listOf("code", "sessionRoot")
    /**
     * Unbounded queue, so put in send never blocks the caller; it is the only hand-off between
     * callers and the consumer.
     */
    private val requestQueue = LinkedBlockingQueue<RequestData>()

    // exception handler, exceptions just get logged
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.core.error(exception.toString())
    }

    private val coroutineScope = CoroutineScope(Dispatchers.Default + exceptionHandler)

    // Background coroutine consuming requestQueue and making requests
    private val requestJob = coroutineScope.launch {
        // Polls every 50 ms until a host exists, while events keep piling up in the queue;
        // cancelling during delay ends the job here.
        while (isActive && fastDataRepository.getFastDataConfig()?.host.isNullOrBlank()) {
            delay(50)
        }

        // After cancellation isActive is false, but the loop keeps draining while items remain.
        // take() is not a suspension point, so cancel alone cannot wake it, which is why destroy
        // enqueues the marker.
        while (isActive || requestQueue.size > 0) {
            // Blocking queue `take` will wait for items being available on the queue and
            // return immediately when items are available
            val data: RequestData = requestQueue.take()
            // Special marker to kill requestJob and let it return
            if (data == DESTROY_SERVICE_REQUEST) break

            sendRequest(data)
        }
    }.invokeOnCompletion {
        // Runs whether the job broke on the marker, was cancelled, or failed with a logged
        // exception.
        isDestroyed = true
    }

    override fun send(
        event: String,
        extraParams: Map<String, String>,
        onSuccessCallback: () -> Unit,
        onFailCallback: () -> Unit
    ) {
        // Events after destroy are dropped without calling either callback.
        if (isDestroyed) {
            return
        } else {
            send(event, extraParams, null, onSuccessCallback, onFailCallback)
        }
    }

    /**
     * The public send always passes a null body, so those requests go out with their params map.
     */
    private fun send(
        event: String,
        options: Map<String, String>,
        body: String? = null,
        onSuccessCallback: () -> Unit = {},
        onFailCallback: () -> Unit = {}
    ) {
        requestQueue.put(
            RequestData(
                options,
                body,
                event,
                onSuccessCallback = onSuccessCallback,
                onFailCallback = onFailCallback
            )
        )
    }

    // Drops the query parameters, keeping the ones that go in the body.
    private fun bodyParams(paramsMap: Map<String, String>): Map<String, String> {
        val skipParams = mutableMapOf<String, String>()
        for ((key, value) in paramsMap) {
            if (QUERY_PARAMS.contains(key)) skipParams[key] = value
        }
        return paramsMap - skipParams.keys
    }

    /**
     * Example: event "data/start" adds path segments data and start, and a map holding code adds a
     * code query parameter; other keys never reach the URL. An invalid host, such as the empty
     * string from getHost, makes host() throw IllegalArgumentException.
     */
    private fun buildUrl(host: String, event: String, paramsMap: Map<String, String>?): String {
        val builder = HttpUrl.Builder().scheme("https").host(host)
        val segments = event.split("/")
        for (segment in segments) {
            builder.addPathSegment(segment)
        }
        paramsMap?.let { map ->
            QUERY_PARAMS.forEach { param ->
                map[param]?.let { builder.addQueryParameter(param ,it) }
            }
        }

        return builder.build().toString()
    }

    /**
     * The empty-string fallback makes buildUrl throw, which sendRequest catches and logs.
     */
    private fun getHost() = (fastDataRepository.getFastDataConfig()?.host ?: "")
        .also {
            if (it.isNullOrBlank()) {
                Log.core.warn("Missed host because fastdata missing")
            }
        }

    private suspend fun sendRequest(
        requestData: RequestData, attempt: Int = 1
    ) {
        // A bad host drops this request with no retry and no onFailCallback.
        val url = try {
            buildUrl(getHost(), requestData.event, requestData.params)
        } catch (e: IllegalArgumentException) {
            Log.core.warn("Missed request because ${e.message}")
            return
        }
        val callback = object : HttpClientCallback {
            override fun onFailure(url: String, error: Throwable) {
                Log.core.warn("Failed to send data to nqs $url attempt $attempt.")
                // Retries run in a fresh scope rather than coroutineScope, so destroy's cancel
                // does not stop a pending retry.
                CoroutineScope(Dispatchers.Default).launch {
                    retryRequest(requestData, attempt)
                }
            }

            override fun onResponse(url: String, response: String) {
                Log.core.verbose("Sent data to nqs $url -> ${requestData.params}")
                requestData.onSuccessCallback()
            }

        }
        // A non-null body takes precedence; otherwise the params map is sent.
        requestData.body?.let {
            httpClient.sendAsync(url, it, callback)
        } ?: httpClient.sendAsync(url, requestData.params, callback)
    }

    private suspend fun retryRequest(requestData: RequestData, attempt: Int) {
        // Trace: attempt 1 fails, wait 5 s, attempt 2 fails, wait 5 s, attempt 3 fails, then
        // onFailCallback, so at most three sends. A failed "ping" calls onFailCallback after one
        // send.
        if (attempt < 3 && requestData.event != "ping") {
            delay(5000)
            sendRequest(requestData, attempt + 1)
        } else {
            requestData.onFailCallback()
        }
    }

    /**
     * Repeated calls return early. The flag is set before cancelling so concurrent send calls stop
     * enqueuing right away.
     */
    fun destroy() {
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        Log.core.verbose("NQSAnalyticsService instance destroyed through destroy()")
        try {
            coroutineScope.cancel()
        } catch (ignored: Exception) {
        }
        // Enqueued after cancel so a consumer blocked in take() wakes, sees the marker and breaks.
        requestQueue.add(DESTROY_SERVICE_REQUEST)
    }
}
