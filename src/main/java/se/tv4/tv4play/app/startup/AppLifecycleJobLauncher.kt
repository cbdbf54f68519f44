/*
 * A one-time startup Runnable. Its first run sets the cast receiver id, observes the app
 * lifecycle, initializes tracking and reports app launch. It then sets the tracking profile when a
 * stored session has a profile id, and warms decoders. After registration, onStart and onStop flip
 * the crash logger's foreground flag, and onStart also reports an app open. started is set only
 * after all steps, so an exception midway leaves it false and a later run repeats them.
 */
package se.tv4.tv4play.app.startup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.internal.disposables.EmptyDisposable
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AppEvent
import se.tv4.tv4play.services.tracking.events.ProfileType
import timber.log.Timber

class AppLifecycleJobLauncher internal constructor(
    private val crashLogger: CrashLogger,
    private val trackingInitializer: TrackingInitializer,
    private val trackingManager: TrackingManager,
    private val decoderWarmUp: Runnable,
    private val provideAppLifecycle: () -> Lifecycle,
    private val userStore: UserStore
) : DefaultLifecycleObserver, Runnable {

    private val disposable: EmptyDisposable = EmptyDisposable.INSTANCE
    private var started = false

    override fun onStart(owner: LifecycleOwner) {
        Timber.d("AppLifecycleJobLauncher.onStart")
        crashLogger.setInForeground(true)
        trackingManager.trackAppEvent(AppEvent.AppOpenEvent)
    }

    override fun onStop(owner: LifecycleOwner) {
        Timber.d("AppLifecycleJobLauncher.onStop")
        crashLogger.setInForeground(false)
        disposable.dispose()
    }

    override fun run() {
        Timber.d("AppLifecycleJobLauncher.run")
        if (!started) {
            CastOptionsProvider.chromecastWebReceiverId = "CAST_RECEIVER_APP_ID"
            val appLifecycle = this.provideAppLifecycle()
            // A Lifecycle brings a new observer up to its current state, so if the app is already
            // started, onStart and the AppOpenEvent run here, before AppLaunchEvent.
            appLifecycle.addObserver(this)

                trackingInitializer.run()
                trackingManager.trackAppEvent(AppEvent.AppLaunchEvent)


                // An empty stored user or a session without a profile id skips the profile update
                // entirely.
                val profileId = userStore.getUser().takeIf { it.isNotEmpty() }?.session?.profileId
                if (profileId != null) {
                    val user = userStore.getUser()
                    trackingManager.setUserProfile(
                        profileId,
                        if (user.isActiveProfileChild) ProfileType.CHILD else ProfileType.ADULT
                    )
                }

                decoderWarmUp.run()
            started = true
        }
    }
}
