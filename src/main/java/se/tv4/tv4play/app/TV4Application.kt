package se.tv4.tv4play.app

import com.bugsnag.android.Bugsnag
import com.google.firebase.FirebaseApp
import com.urbanairship.UAirship
import io.reactivex.plugins.RxJavaPlugins
import java.io.OutputStream
import java.io.PrintStream
import androidx.multidex.MultiDexApplication
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.PushNextContentStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.logging.CrashlyticsTree
import se.tv4.tv4play.app.logging.FirebaseTokenLogger
import se.tv4.tv4play.app.startup.AppLifecycleJobLauncher
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.notification.NotificationsInitializer
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClient
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTracker
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import timber.log.Timber

/**
 * Custom Application class.
 */
open class TV4Application : MultiDexApplication() {
    /**
     * Injected lazily, so each property is resolved on first read and fails if Koin has not been
     * started yet.
     */
    private val userStore by inject<UserStore>()
    private val uAirship by inject<UAirship>()
    private val pushNextContentStore by inject<PushNextContentStore>()
    private val playerSettingsStore by inject<PlayerSettingsStore>()
    private val engineeringSettingsStore by inject<EngineeringSettingsStore>()
    private val crashLogger by inject<CrashLogger>()
    private val crashlyticsTree by inject<CrashlyticsTree>()
    private val appLifecycleJobLauncher by inject<AppLifecycleJobLauncher>()
    private val notificationsInitializer by inject<NotificationsInitializer>()
    private val sifoTrackerClient by inject<SifoTrackerClient>()
    private val snowplowTracker by inject<SnowplowTracker>()
    private val tv4BuildConfig by inject<TV4BuildConfig>()
    private val firebaseTokenLogger by inject<FirebaseTokenLogger>()

    /**
     * Runs before startKoin, so an override must not read any of the injected properties.
     */
    open fun initBugsnag() {
        Bugsnag.start(this)
    }

    /**
     * Final so subclasses cannot reorder startup; initBugsnag is the only hook they get.
     */
    final override fun onCreate() {
        super.onCreate()
        ready = false
        instance = this

        try {
            FirebaseApp.i(this)
            // Resolves the injected build config.
            tv4BuildConfig
        } catch (e: Exception) {
            Timber.f(e, "Failed to initialize firebase")
        }

        initBugsnag()
        // Koin must be started before crashlyticsTree and the other injected properties are first
        // read below.
        startKoin {
            androidContext(this@TV4Application)
        }

        Timber.o(crashlyticsTree)

        // Loads the AsyncTask class eagerly.
        try {
            Class.forName("android.os.AsyncTask")
        } catch (e: Exception) {
            Timber.f(e, "Failed to share AsyncTask")
        }

        crashLogger.setIsTvDevice(isTvDevice(this))

        val errorHandler: (Throwable) -> Unit = { Timber.e(it) }
        // Without a handler, undeliverable RxJava errors reach the thread's uncaught exception
        // handler and crash the app; here they are only logged.
        RxJavaPlugins.setErrorHandler(errorHandler)
        tv4BuildConfig
        if (engineeringSettingsStore.getDeviceSettings().forceMock) {
            Timber.o(Timber.DebugTree())
        }

        notificationsInitializer.initialize(this)

        // Set before the lifecycle jobs run so they see a fully initialized application.
        ready = true
        appLifecycleJobLauncher.run()
    }

    final override fun onTerminate() {
        GlobalContext.stopKoin()
        super.onTerminate()
    }

    class StrictModeInstanceCountViolationHprofDumpingPrintStream protected constructor() :
        PrintStream(null as OutputStream?) {
        /**
         * Synchronized so concurrent writers do not interleave their check-and-log steps.
         */
        @Synchronized
        override fun println(x: String) {
            super.println(x)
            // Logs a thrown exception so a stack trace is recorded when the death-policy line is
            // printed.
            if ("""StrictMode VmPolicy violation with POLICY_DEATH;""" in x) {
                try {
                    throw NullPointerException()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    var ready: Boolean = false

    companion object {
        lateinit var instance: TV4Application
    }
}
