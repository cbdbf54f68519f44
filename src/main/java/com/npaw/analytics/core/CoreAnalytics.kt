package com.npaw.analytics.core

import android.content.Context
import okhttp3.OkHttpClient
import com.npaw.analytics.core.data.persistance.CoreSharedPreferencesManager
import com.npaw.analytics.core.data.remote.OkHttpWrapper
import com.npaw.analytics.core.fastdata.FastDataCallback
import com.npaw.analytics.core.fastdata.FastDataConfig
import com.npaw.analytics.core.fastdata.FastDataService
import com.npaw.analytics.core.fastdata.repository.FastDataConfigRepositoryImpl
import com.npaw.analytics.core.nqs.NQSAnalyticsService
import com.npaw.analytics.core.options.AnalyticsOptions
import com.npaw.analytics.core.params.CoreParams
import com.npaw.analytics.core.params.Param
import com.npaw.analytics.core.util.Timer
import com.npaw.analytics.core.util.extensions.putAllIfAbsent
import com.npaw.extensions.Log

/**
 * Provides shared services across the plugin ecosystem.
 */
@Suppress("unused")
public class CoreAnalytics(
    accountCode: String,
    okHttpClient: OkHttpClient,
    userAgent: String,
    analyticsOptions: AnalyticsOptions,
    context: Context,
) {

    /**
     * Account Code used to identify the customer
     */
    @get: Param(key = "accountCode", priority = 10)
    val accountCode: String = accountCode

    /**
     * Context reference used to retrieve data like version/build code, connection type, client id.
     */
    val context: Context = context

    /**
     * OkHttp client used to perform all NPAW related requests
     */
    val httpClient = OkHttpWrapper(okHttpClient, userAgent)

    /*
     * Plugin common variables dictionary
     */
    private val commonVariables = mutableMapOf<String, MutableMap<String, Any>>()

    private val pushDataTimers = mutableMapOf<String, PushDataTimer>()

    /**
     * httpClient is declared above, so it is already set when passed here; Kotlin runs
     * initializers in declaration order.
     */
    private val nqsService = NQSAnalyticsService(FastDataConfigRepositoryImpl(this), httpClient)

    /**
     * Manages plugin internal preferences
     */
    val coreSharedPreferencesManager = CoreSharedPreferencesManager(context)

    /**
     * Starts at construction time, so isTokenExpired returns false for the first two minutes even
     * before any NQS response arrives.
     */
    private var lastNqsResponseTimestamp = System.currentTimeMillis()
    private val fastDataService = FastDataService(
        coreAnalytics = this,
        httpClient = httpClient,
        fastDataCallback = object : FastDataCallback {
            override fun onResponse(fastDataConfig: FastDataConfig) {
                this@CoreAnalytics.fastDataConfig = fastDataConfig
                lastNqsResponseTimestamp = System.currentTimeMillis()
            }
        }
    )

    /**
     * Declared after fastDataService, so this holds base() until the first onResponse replaces it.
     */
    public var fastDataConfig: FastDataConfig = FastDataConfig.base()
        private set

    /**
     * Provided params which aren't an [AnalyticsOptions] property
     */
    val coreParams = CoreParams(
        analyticsOptions,
        context,
        coreSharedPreferencesManager
    )

    /**
     * Session token generated through NQS calls
     */
    @get: Param(key = "sessionRoot", priority = 10)
    val token: String?
        get() = fastDataConfig.token

    /**
     * Ping time as defined by NQS
     */
    @get: Param(key = "pingTime", priority = 10)
    val pingTime: Int
        get() = fastDataConfig.pingTime

    /**
     * Plugin version
     */
    @get: Param(key = "pluginVersion", priority = 9)
    val pluginVersion: String
        get() = PLUGIN_VERSION + "-android-sdk"

    /**
     * Current timestamp in milliseconds
     */
    @get: Param(key = "timemark", priority = 10)
    val timemark: Long
        get() = System.currentTimeMillis()

    /**
     * Volatile so timer threads see the write made in destroy().
     */
    @Volatile
    private var isDestroyed: Boolean = false

    /**
     * Registers a listener notified on FastData responses
     */
    public fun addListenerForFastDataReply(callback: (Boolean) -> Unit) {
        fastDataService.addFastDataListener(callback)
    }

    /**
     * Registers a timer that periodically sends the data returned by [requestParams] to [service].
     * Intervals of 1000 ms or less are raised to 1000 ms.
     */
    @JvmOverloads
    public fun pushPeriodicDataFromCallback(
        key: String?,
        service: String?,
        intervalMS: Long?,
        method: String?,
        requestParams: (() -> Any?)?,
        onSuccess: (() -> Unit)? = {},
        onFail: (() -> Unit)? = {}
    ) {
        // All five are required; the warning only reports which are null, not their values.
        if (key == null || service == null || method == null || intervalMS == null || requestParams == null) {
            Log.core.warn(
                "Push Periodic Data called with null parameters: " +
                        "key=${if (key == null) "null" else "set"}, " +
                        "service=${if (service == null) "null" else "set"}, " +
                        "intervalMS=${if (intervalMS == null) "null" else "set"}, " +
                        "method=${if (method == null) "null" else "set"}, " +
                        "requestParams=${if (requestParams == null) "null" else "set"}. " +
                        "Ignoring request."
            )
            return
        }
        // Null callbacks become no-ops, so the timer's callback lists always get an entry.
        val onSuccessCallback = onSuccess ?: {}
        val onFailCallback = onFail ?: {}
        // Example: 500 or 1000 gives 1000, 1500 stays 1500; zero and negative values also become
        // 1000.
        val originIntervalMs = if (intervalMS <= 1000L) 1000L else intervalMS
        // createTimer locks the same monitor again, which is allowed because JVM monitors are
        // reentrant.
        synchronized(pushDataTimers) {
            if (pushDataTimers.containsKey(key)) {
                // Re-registering an existing key replaces the whole timer, so the earlier request
                // params and callbacks are dropped and each PushDataTimer created here holds
                // exactly one entry per list.
                updatePushDataTimer(
                    key,
                    service,
                    originIntervalMs,
                    requestParams,
                    onSuccessCallback,
                    onFailCallback
                )
            } else {
                createTimer(
                    key,
                    service,
                    originIntervalMs,
                    requestParams,
                    onSuccessCallback,
                    onFailCallback
                )
            }
        }
    }

    /**
     * Invokes every request params provider and merges the String entries of the returned maps;
     * the first value found for a key is kept. Returns null when nothing was collected.
     */
    private fun combineRequestParamsData(requestParamsList: List<(() -> Any?)>): Map<String, String>? {
        val processedValue = mutableMapOf<String, String>()

        requestParamsList.forEach {
            // Generic types are erased at runtime, so this cast only checks for a Map; the filters
            // below drop entries whose key or value is not a String, and non-map results are
            // skipped.
            val value = it.invoke() as? Map<String, String?>
            value?.filter { it.key is String }
                ?.filter { it.value is String }
                ?.mapValues {
                    it.value as String
                }?.let {
                    processedValue.putAllIfAbsent(it)
                }
        }

        // An empty result makes the tick send nothing and run no success or fail callback.
        return processedValue.takeIf { it.isNotEmpty() }
    }

    private fun createTimer(
        key: String,
        service: String,
        intervalMS: Long,
        requestParams: (() -> Any?),
        onSuccess: () -> Unit = {},
        onFail: () -> Unit = {}
    ) {
        val pushDataTimer = PushDataTimer(key, service, intervalMS)

        pushDataTimer.timer.addTimerCallback(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // The timer may still fire after destroy(), so each tick checks the flag and sends
                // nothing once it is set.
                if (isDestroyed) {
                    return
                }
                // Compute requestParams of the timer
                val payload = combineRequestParamsData(pushDataTimer.requestParams) ?: return

                // Send data through NQS
                sendDataToServer(
                    pushDataTimer.service,
                    payload,
                    {
                        // Callbacks are read from the timer's lists when the response arrives, not
                        // when the tick began.
                        pushDataTimer.onSuccessCallback.forEach {
                            it.invoke()
                        }
                    },
                    {
                        pushDataTimer.onFailCallback.forEach {
                            it.invoke()
                        }
                    }
                )
            }
        })

        // Params and callbacks are registered before start() so the first tick already has them.
        pushDataTimer.registerPushDataRequestParams(requestParams, onSuccess, onFail)
        pushDataTimer.timer.start()

        synchronized(pushDataTimers) {
            pushDataTimers[pushDataTimer.key] = pushDataTimer
        }
    }

    private fun sendDataToServer(
        service: String,
        data: Map<String, String>,
        onSuccess: () -> Unit = {},
        onFail: () -> Unit = {}
    ) {
        nqsService.send(service, data, {
            // Any successful send, periodic or one-off, resets the expiry window used by
            // isTokenExpired.
            lastNqsResponseTimestamp = System.currentTimeMillis()
            onSuccess.invoke()
        }, onFail)
    }

    private fun updatePushDataTimer(
        key: String,
        service: String,
        intervalMS: Long,
        requestParams: () -> Any?,
        onSuccess: () -> Unit = {},
        onFail: () -> Unit = {}
    ) {
        // Stop current timer
        unregisterPeriodicPush(key)
        // Replace timer item with new one
        createTimer(key, service, intervalMS, requestParams, onSuccess, onFail)
    }

    /**
     * Inner class, so each timer keeps a reference to its CoreAnalytics instance.
     */
    inner class PushDataTimer(key: String, service: String, interval: Long) {
        val key: String = key
        val service: String = service
        val timer = Timer(null, interval)

        private val _requestParams: MutableList<() -> Any?> = mutableListOf()
        public val requestParams: List<() -> Any?> = _requestParams

        private val _onSuccessCallback: MutableList<() -> Unit> = mutableListOf()
        public val onSuccessCallback: List<() -> Unit> = _onSuccessCallback

        private val _onFailCallback: MutableList<() -> Unit> = mutableListOf()
        public val onFailCallback: List<() -> Unit> = _onFailCallback

        public fun registerPushDataRequestParams(requestParams: () -> Any?, onSuccess: (() -> Unit)?, onFail: (() -> Unit)?) {
            _requestParams.add(requestParams)
            onSuccess?.let {
                _onSuccessCallback.add(it)
            }
            onFail?.let {
                _onFailCallback.add(it)
            }
        }
    }

    /**
     * Returns true when no NQS response has been received within [DEFAULT_SESSION_TIMEOUT_MS]
     */
    public fun isTokenExpired(): Boolean {
        // Example: a response at 10000 ms and a check at 130000 ms gives 120000, which is not
        // greater than the timeout, so it is not expired; at 130001 ms it is.
        val elapsedTimeSinceLastRequest = System.currentTimeMillis() - lastNqsResponseTimestamp
        return elapsedTimeSinceLastRequest > DEFAULT_SESSION_TIMEOUT_MS
    }

    public fun pushData(
        service: String?,
        method: String?,
        data: Any?,
        @Suppress("UNUSED_PARAMETER") body: Any? = null,
        onSuccess: (() -> Unit)? = {},
        onFail: (() -> Unit)? = {}
    ) {
        if (service == null || method == null || data == null) {
            Log.core.warn(
                "PushData called with null parameters: " +
                        "service=${if (service == null) "null" else "set"}, " +
                        "method=${if (method == null) "null" else "set"}, " +
                        "data=${if (data == null) "null" else "set"}. " +
                        "Ignoring request."
            )
            return
        }
        val onSuccessCallback = onSuccess ?: {}
        val onFailCallback = onFail ?: {}

        // Entries with a null key or value are dropped and the rest are stringified with
        // toString(); unlike the periodic path, an empty map is still sent, and only non-map data
        // goes to onFail without a request.
        val parsedData = (data as? Map<*, *>)
            ?.filter { it.key != null && it.value != null }
            ?.mapKeys { it.key.toString() }
            ?.mapValues { it.value.toString() }

        if (parsedData != null) {
            sendDataToServer(
                service,
                parsedData,
                onSuccessCallback,
                onFailCallback
            )
        } else {
            onFailCallback()
        }
    }

    /**
     * Refreshes FastData to obtain a new Token and ping time
     */
    public fun refreshSessionToken() {
        fastDataService.requestConfig()
    }

    /**
     * Removes common variable from the CoreAnalytics common variables map.
     *
     * @param productKey - The product name that contains the key-value pair.
     * @param variableKey - The key that identifies which data point will be removed
     */
    public fun unregisterCommonVariable(productKey: String?, variableKey: String?) {
        if (productKey == null) {
            return
        }

        if (variableKey == null) {
            return
        }

        synchronized(commonVariables) {
            val currentProductDataCommonVariables = commonVariables[productKey]
            // The product container stays in the map even after its last variable is removed.
            val hasProductContainer = commonVariables.containsKey(productKey)
            if (hasProductContainer && currentProductDataCommonVariables != null) {
                currentProductDataCommonVariables.remove(variableKey)
            }
        }
    }

    /**
     * Stops and removes the target Timer from the controlling array
     * @param key Timer identifier
     */
    public fun unregisterPeriodicPush(key: String?) {
        synchronized(pushDataTimers) {
            // Destroy before removing so the replaced timer stops firing; an unknown or null key
            // does nothing.
            pushDataTimers[key]?.timer?.destroy()
            pushDataTimers.remove(key)
        }
    }

    /**
     * Retrieve an already registered common variable
     *
     * @param productKey - The product name that contains the key-value pair.
     * @param variableKey - The key that identifies which data point will be fetched
     *
     * @return Previously stored value or null if the key can't be found under the given container
     */
    public fun getCommonVariable(productKey: String?, variableKey: String?): Any? {
        if (productKey == null) {
            return null
        }

        if (variableKey == null) {
            return null
        }

        synchronized(commonVariables) {
            return commonVariables[productKey]?.get(variableKey)
        }
    }

    /**
     * CoreAnalytics provides a dictionary-backed container for common variables availability across modules.
     *
     * @param productKey - The product name that contains the key-value pair.
     * @param variableKey - Key identifying the stored data.
     * @param value - Data to be stored
     */
    public fun registerCommonVariable(productKey: String?, variableKey: String?, value: Any?) {
        if (productKey == null) {
            return
        }

        if (variableKey == null) {
            return
        }

        // A null value is ignored rather than clearing the entry; use unregisterCommonVariable to
        // remove it.
        if (value == null) {
            return
        }

        synchronized(commonVariables) {
            // A product container is created only on its first variable; later calls overwrite the
            // value for the same variable key.
            val currentProductDataCommonVariables = commonVariables[productKey] ?: mutableMapOf()
            if (commonVariables.containsKey(productKey)) {
                commonVariables[productKey]?.set(variableKey, value)
            } else {
                commonVariables[productKey] = currentProductDataCommonVariables
                commonVariables[productKey]?.set(variableKey, value)
            }
        }
    }

    /**
     * Destroys instance ensuring cleanup of resources, such as housed Timers
     */
    public fun destroy() {
        Log.analytics.warn("CoreAnalytics instance destroyed through destroy()")
        // Timers registered after this point are still created and started, but their ticks return
        // immediately.
        synchronized(pushDataTimers) {
            isDestroyed = true
            // Every timer is stopped before the map is cleared so no ticks outlive destroy().
            for (key in pushDataTimers.keys) {
                pushDataTimers[key]?.timer?.destroy()
            }
            pushDataTimers.clear()
        }
        nqsService.destroy()
    }

    /**
     * DEFAULT_SESSION_TIMEOUT_MS is 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    public companion object {
        private const val PLUGIN_VERSION = "7.1.14"

        /**
         * The default token duration time.
         */
        const val DEFAULT_SESSION_TIMEOUT_MS = 2 * 60 * (1_000L) // (Xmin * 60s x 1000 each ms)
    }
}
