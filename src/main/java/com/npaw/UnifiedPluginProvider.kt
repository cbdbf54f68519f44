package com.npaw

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.npaw.analytics.core.options.AnalyticsOptions
import com.npaw.balancer.BalancerOptions
import com.npaw.diagnostics.DiagnosticOptions
import com.npaw.extensions.Log

/**
 * `UnifiedPluginProvider` handles the lifecycle of a [UnifiedPlugin] instance,
 * ensuring only one instance is active at a time and providing access to it.
 */
object UnifiedPluginProvider {

    @Volatile
    private var pluginInstance: UnifiedPlugin? = null
    private var registeredLifecycle = false

    /**
     * Initializes the [UnifiedPlugin] instance using the provided builder.
     * If an instance already exists, it logs an error.
     *
     * @param builder The [UnifiedPlugin.Builder] used to construct the plugin.
     */
    @JvmStatic
    fun initialize(builder: UnifiedPlugin.Builder) {
        // A destroyed plugin counts as absent too, so a new one can be built after
        // destroy(). The field is read directly, so nothing is logged on the first call.
        if (pluginInstance?.destroyed != false) {
            pluginInstance = builder.build()
        } else {
            Log.analytics.error("UnifiedPlugin has already been initialized. Please avoid initializing it multiple times.")
        }
    }

    /**
     * Initializes the [UnifiedPlugin] instance with the given parameters.
     * If an instance already exists, it logs an error.
     *
     * @param accountCode The account code.
     * @param activity The activity context.
     * @param analyticsOptions Optional analytics configuration.
     * @param balancerOptions Optional balancer configuration.
     * @param diagnosticOptions Optional diagnostic configuration.
     * @param logLevel Optional log level.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        accountCode: String,
        activity: Activity,
        analyticsOptions: AnalyticsOptions? = null,
        balancerOptions: BalancerOptions? = null,
        diagnosticOptions: DiagnosticOptions? = null,
        logLevel: Log.Level? = null,
    ) {
        if (pluginInstance?.destroyed != false) {
            // Only the Application is passed on, so the plugin and the lifecycle callback hold the
            // application rather than this activity.
            pluginInstance =
                buildUnifiedPlugin(
                    accountCode,
                    activity.application,
                    analyticsOptions,
                    balancerOptions,
                    diagnosticOptions,
                    logLevel,
                )
        } else {
            Log.analytics.error("UnifiedPlugin has already been initialized. Please avoid initializing it multiple times.")
        }
    }
    /**
     * Initializes the [UnifiedPlugin] instance with the given parameters.
     * If an instance already exists, it logs an error.
     *
     * @param accountCode The account code.
     * @param application The application context.
     * @param analyticsOptions Optional analytics configuration.
     * @param balancerOptions Optional balancer configuration.
     * @param diagnosticOptions Optional diagnostic configuration.
     * @param logLevel Optional log level.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        accountCode: String,
        application: Application,
        analyticsOptions: AnalyticsOptions? = null,
        balancerOptions: BalancerOptions? = null,
        diagnosticOptions: DiagnosticOptions? = null,
        logLevel: Log.Level? = null,
    ) {
        if (pluginInstance?.destroyed != false) {
            pluginInstance = buildUnifiedPlugin(
                accountCode,
                application,
                analyticsOptions,
                balancerOptions,
                diagnosticOptions,
                logLevel
            )
        } else {
            Log.analytics.error("UnifiedPlugin has already been initialized. Please avoid initializing it multiple times.")
        }
    }

    private fun buildUnifiedPlugin(
        accountCode: String,
        application: Application,
        analyticsOptions: AnalyticsOptions? = null,
        balancerOptions: BalancerOptions? = null,
        diagnosticOptions: DiagnosticOptions? = null,
        logLevel: Log.Level? = null,
        ) : UnifiedPlugin {
        val builder = UnifiedPlugin.Builder(application, accountCode)
        analyticsOptions?.let { builder.setAnalyticsOptions(it) }
        balancerOptions?.let { builder.setBalancerOptions(it) }
        diagnosticOptions?.let { builder.setDiagnosticOptions(it) }
        logLevel?.let { builder.setLogLevel(it) }

        val unifiedPlugin = builder.build()
        // Only the parameter-based overloads register activity callbacks. initialize(builder)
        // leaves the plugin alive until destroy() is called.
        registeringLifecyclesApplication(application)

        return unifiedPlugin
    }

    /**
     * Destroys the current [UnifiedPlugin] instance, if it exists,
     * and resets the internal reference.
     */
    @JvmStatic
    fun destroy() {
        getInstance()?.destroy()
        // The reference is cleared even when getInstance() returned null, for example after the
        // plugin was already destroyed.
        pluginInstance = null
    }

    /**
     * Returns the current instance of [UnifiedPlugin].
     * Performs double-checked locking to avoid synchronization overhead.
     *
     * @return The current [UnifiedPlugin] instance or `null` if not initialized.
     */
    @JvmStatic
    fun getInstance(): UnifiedPlugin? {
        val instance = pluginInstance
        // The volatile field is read once into a local so the check and the return see the same
        // object. A destroyed instance counts as absent.
        if (instance != null && !instance.destroyed) return instance

        synchronized(this) {
            val syncInstance = pluginInstance
            // Under the lock a destroyed instance is also reported as null, so callers never
            // receive a plugin whose destroyed flag is set.
            val safeInstance = if (syncInstance?.destroyed == true) null else syncInstance
            if (safeInstance != null) return safeInstance

            Log.analytics.error(
                "UnifiedPlugin has not been initialized. Please call initialize() before using it."
            )
            return null
        }
    }

    private fun registeringLifecyclesApplication(application: Application) {
        // Callbacks are registered at most once per process. The flag is never reset, so after
        // destroy() and a new initialize() the first callback keeps running.
        if (registeredLifecycle) return

        registeredLifecycle = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Holds the activity most recently created, started or resumed. Pause and stop leave
            // it unchanged.
            private var currentActivity: Activity? = null

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                // empty
            }

            override fun onActivityStopped(activity: Activity) {
                // empty
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // empty
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Only destroying the most recently tracked activity tears the plugin down.
                // Destroying an older activity in the back stack leaves it running.
                if (currentActivity == activity && !activity.isChangingConfigurations) {
                    destroy()
                }
            }

            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }
        })
    }
}
