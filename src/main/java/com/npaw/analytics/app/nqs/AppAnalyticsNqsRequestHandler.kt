/*
 * Queues analytics requests for the infinity/session services and sends them one at a time from a
 * background worker, and also drives periodic session beats. execute resolves parameters through
 * the repository, lets each WillSendRequestListener adjust them, then enqueues them. The worker
 * started in init takes requests in order and hands them to CoreAnalytics, while beats bypass the
 * queue and are pushed directly or on a timer. destroy blocks new work, lets the worker drain for
 * up to a second and ends it with a sentinel request.
 */
package com.npaw.analytics.app.nqs

import android.os.SystemClock
import com.npaw.analytics.app.WillSendRequestListener
import com.npaw.analytics.utils.Log.getAnalytics
import com.npaw.core.CoreAnalytics
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.extensions.Log
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import kotlin.jvm.JvmOverloads
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

@OptIn(InternalCoroutinesApi::class)
class AppAnalyticsNqsRequestHandler(
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val paramsRepository: ParamsRepository,
    private val arrayWillSendListeners: List<WillSendRequestListener>
) {
    /**
     * Set when the worker job completes or the destroy wait ends; execute, forceSendBeat and
     * startBeats then return early.
     */
    @Volatile
    var isDestroyed: Boolean = false
        private set

    @Volatile
    var isDestroying: Boolean = false
        private set

    // Parameters requested for each service
    private val PARAMS_MAP: Map<String, List<String>>
        get() = hashMapOf(
            "infinity/session/start" to listOf<String>("appName", "appReleaseVersion", "contentLanguage", "connectionType", "deviceInfo", "deviceUUID", "dimensions", "ip", "isp", "language", "navContext", "obfuscateIp", "privacyProtocol", "param1", "param2", "param3", "param4", "param5", "param6", "param7", "param8", "param9", "param10", "param11", "param12", "param13", "param14", "param15", "param16", "param17", "param18", "param19", "param20", "referer", "username", "userType", "adsBlocked", "edid", "triggeredEvents"),
            "infinity/session/event" to listOf<String>("navContext", "triggeredEvents"),
            "infinity/session/nav" to listOf<String>("navContext", "username", "triggeredEvents"),
            "infinity/session/beat" to listOf<String>("sessionMetrics"),
            "infinity/session/stop" to listOf<String>("sessionMetrics", "triggeredEvents")
        )

    private val requestQueue: LinkedBlockingDeque<AppAnalyticsRequest> = LinkedBlockingDeque()

    /**
     * Sentinel placed at the tail of the queue by destroy; when the worker takes it, the queue is
     * cleared.
     */
    private val DESTROY_SERVICE_REQUEST: AppAnalyticsRequest = AppAnalyticsRequest("DESTROY_SERVICE", HashMap())

    private var lastSentElapsedRealtime: Long = SystemClock.elapsedRealtime()

    private val destroyScope: CoroutineScope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }

    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + exceptionHandler)

    private val requestJob: DisposableHandle

    init {
        val job = coroutineScope.launch {
            // After cancellation isActive is false, but the loop keeps running until the queue is
            // empty, so requests queued before destroy are still sent.
            while (isActive || requestQueue.size > 0) {
                executeRequest()
            }
        }

        // With onCancelling false, isDestroyed is set only after the loop has actually finished.
        requestJob = job.invokeOnCompletion(onCancelling = false, invokeImmediately = true) {
            isDestroyed = true
        }
    }

    private fun executeBeats(): MutableMap<String, String> {
        val now = SystemClock.elapsedRealtime()
        // E.g. a last send at 1000 ms and now 6000 ms gives diffTime 5000; the new time becomes
        // the next baseline.
        val diffTime = now - lastSentElapsedRealtime
        lastSentElapsedRealtime = now

        val params = mutableMapOf<String, String>()
        params["diffTime"] = diffTime.toString()

        val parameters: MutableList<String> = LinkedList()
        PARAMS_MAP["infinity/session/beat"]?.let { parameters.addAll(it) }

        val finalParams = paramsRepository.getParams(parameters, params).toMutableMap()

        for (listener in arrayWillSendListeners) {
            listener.willSendRequest("infinity/session/beat", finalParams)
        }

        return finalParams
    }

    private fun executeRequest() {
        // take blocks while the queue is empty, and coroutine cancellation does not interrupt it;
        // the destroy sentinel is what wakes it.
        val request = requestQueue.take()

        if (request == DESTROY_SERVICE_REQUEST) {
            requestQueue.clear()
            return
        }

        // When analytics is disabled the request is still taken from the queue, but it is handed
        // to BLACK_HOLE instead of the event consumer.
        coreAnalytics.pushData(
            if (coreAnalytics.isEnabled) eventConsumer else EventConsumer.BLACK_HOLE,
            request.service,
            httpMethod,
            request.params,
            request.onSuccessCallback,
            request.onFailCallback)
    }

    fun destroy() {
        if (isDestroyed || isDestroying) return

        isDestroying = true
        try {
            coroutineScope.cancel()
        } catch (e: Exception) {}

        // Goes behind any pending requests, so they are sent first and the blocked take is then
        // released.
        requestQueue.put(DESTROY_SERVICE_REQUEST)

        val job = destroyScope.launch {
            try {
                // Waits up to 1000 ms, yielding, until the worker has taken everything, sentinel
                // included.
                withTimeout(1000L) {
                    // Give the queued requests a chance to be sent
                    while (requestQueue.isNotEmpty()) {
                        yield()
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // On timeout, pending requests are dropped and only the sentinel is left, so the
                // worker stops without sending them.
                requestQueue.clear()
                requestQueue.add(DESTROY_SERVICE_REQUEST)
            }

            isDestroyed = true
        }

        // destroyScope is cancelled once the wait job ends, whatever its outcome.
        job.invokeOnCompletion {
            try {
                destroyScope.cancel("AppAnalytics instance destroyed through destroy()")
            } catch (e: Exception) {}
        }
    }

    @JvmOverloads
    fun execute(
        event: String?,
        extraParams: Map<String, String>? = emptyMap(),
        onSuccess: (() -> Unit)? = { },
        onFail: (() -> Unit)? = { }
    ) {
        if (isDestroying || isDestroyed) return

        if (event == null) {
            Log.getAnalytics().warn("`execute` : wrong params, event is null. Ignoring...")
            return
        }

        val parameters: MutableList<String> = LinkedList()
        // An event missing from PARAMS_MAP requests no named parameters, though extraParams are
        // still passed.
        PARAMS_MAP[event]?.let { parameters.addAll(it) }

        val finalParams = paramsRepository.getParams(parameters, extraParams ?: emptyMap()).toMutableMap()

        // Listeners receive the same mutable map that is queued, so their changes are sent.
        for (listener in arrayWillSendListeners) {
            listener.willSendRequest(event, finalParams)
        }

        requestQueue.add(AppAnalyticsRequest(event, finalParams, onSuccess ?: { }, onFail ?: { }))
    }

    fun forceSendBeat() {
        if (isDestroying || isDestroyed) return

        // Unlike queued requests, this ignores isEnabled and always uses eventConsumer.
        coreAnalytics.pushData(eventConsumer, "infinity/session/beat", httpMethod, executeBeats())
    }

    fun startBeats() {
        if (isDestroying || isDestroyed) return

        // Sends one beat and removes any earlier schedule, so only one periodic push exists under
        // this key.
        stopBeats()

        lastSentElapsedRealtime = SystemClock.elapsedRealtime()
        val beatDelayMillis = coreAnalytics.fastDataConfig.beatTimeMS

        // executeBeats is passed as the callback, so each periodic push rebuilds the params with a
        // fresh diffTime.
        coreAnalytics.pushPeriodicDataFromCallback(
            "infinity/session/beat",
            eventConsumer,
            "infinity/session/beat",
            beatDelayMillis,
            httpMethod,
            NpawCore.RequestParams(this::executeBeats)
        )
    }

    fun stopBeats() {
        // The final beat is skipped once destroy has begun, but unregistering still happens.
        forceSendBeat()
        coreAnalytics.unregisterPeriodicPush("infinity/session/beat")
    }
}
