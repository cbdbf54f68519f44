/*
 * Starts foreground work once the splash is done. The first run registers this object with the app
 * lifecycle and refreshes analytics consent; the started flag makes later runs no-ops. After that,
 * each onStart launches ad-settings polling in ioScope and starts feature-toggle polling. Each
 * onStop cancels the job and stops the polling. foregroundJob holds only the most recent job.
 */
package se.tv4.tv4play.app.startup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.services.ads.PollAdvertisingSettingsAction
import se.tv4.tv4play.services.tracking.TrackingManager
import timber.log.Timber

class AppLifecyclePostSplashJobLauncher internal constructor(
    private val ioScope: CoroutineScope,
    private val pollAdSettingsAction: PollAdvertisingSettingsAction,
    private val featureToggleCache: FeatureToggleCache,
    private val trackingManager: TrackingManager,
    private val provideAppLifecycle: () -> Lifecycle
) : DefaultLifecycleObserver, Runnable {

    private var started = false
    private var foregroundJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        Timber.d("AppLifecyclePostSplashJobLauncher.onStart")
        // Cancelling first keeps a single ad-settings poll alive even if onStart arrives twice
        // without an onStop between.
        foregroundJob?.cancel()
        foregroundJob = launchAppForegroundJobs()

        featureToggleCache.startPolling()
    }

    override fun onStop(owner: LifecycleOwner) {
        Timber.d("AppLifecyclePostSplashJobLauncher.onStop")
        foregroundJob?.cancel()

        featureToggleCache.stopPolling()
    }

    override fun run() {
        Timber.d("AppLifecyclePostSplashJobLauncher.run")
        if (!started) {
            val appLifecycle = this.provideAppLifecycle()
            // Registration can deliver onStart immediately, so foreground polling may begin before
            // the consent update below.
            appLifecycle.addObserver(this)
            trackingManager.updateAnalyticsConsent()
            started = true
        }
    }

    // Jobs that run while the app is in the foreground
    private fun launchAppForegroundJobs(): Job = ioScope.launch {
        // The job lasts as long as this suspending call; cancelling the job in onStop or onStart
        // is what stops it.
        pollAdSettingsAction()
    }
}
