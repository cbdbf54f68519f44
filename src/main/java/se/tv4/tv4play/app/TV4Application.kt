/*
 * Starts the app's services in a fixed order when the process starts. In onCreate, Firebase,
 * Bugsnag and Airship are started first, then Koin is started with every module. After that, the
 * logging, crash reporting, the RxJava error handler and notifications are set up, and lifecycle
 * jobs are launched last. The injected properties resolve lazily from Koin, so each one may only
 * be read after startKoin has run. The ready flag and the companion instance let other code see
 * whether startup has finished and reach the application object.
 */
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
import se.tv4.tv4play.di.AccountModule
import se.tv4.tv4play.di.AdsModule
import se.tv4.tv4play.di.ApolloClientModule
import se.tv4.tv4play.di.BaseTvHubModule
import se.tv4.tv4play.di.BigScreenMenuModule
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.di.CategoriesModule
import se.tv4.tv4play.di.CdpModule
import se.tv4.tv4play.di.ChannelModule
import se.tv4.tv4play.di.ColorModule
import se.tv4.tv4play.di.ConfigurationModule
import se.tv4.tv4play.di.ContextMenuModule
import se.tv4.tv4play.di.ContinueWatchingModule
import se.tv4.tv4play.di.DeepLinkTransformModule
import se.tv4.tv4play.di.DeviceModule
import se.tv4.tv4play.di.DiscoverModule
import se.tv4.tv4play.di.EndScreenModule
import se.tv4.tv4play.di.EngineeringModule
import se.tv4.tv4play.di.FallbackModule
import se.tv4.tv4play.di.FavoritesModule
import se.tv4.tv4play.di.GlobalSearchModule
import se.tv4.tv4play.di.GlobalStateModule
import se.tv4.tv4play.di.GsonModule
import se.tv4.tv4play.di.HelpersModule
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.di.ImagingModule
import se.tv4.tv4play.di.LoginOptionsModule
import se.tv4.tv4play.di.MainActivityModule
import se.tv4.tv4play.di.MainModule
import se.tv4.tv4play.di.MessageModule
import se.tv4.tv4play.di.MyAccountModule
import se.tv4.tv4play.di.MyListModule
import se.tv4.tv4play.di.NavigatorModule
import se.tv4.tv4play.di.NotificationsModule
import se.tv4.tv4play.di.PageModule
import se.tv4.tv4play.di.PanelModule
import se.tv4.tv4play.di.PollModule
import se.tv4.tv4play.di.PortabilityModule
import se.tv4.tv4play.di.PreferencesModule
import se.tv4.tv4play.di.RecommendationsModule
import se.tv4.tv4play.di.RenoModule
import se.tv4.tv4play.di.SearchModule
import se.tv4.tv4play.di.ServiceModule
import se.tv4.tv4play.di.ShowAllModule
import se.tv4.tv4play.di.TVSearchModule
import se.tv4.tv4play.di.TableauModule
import se.tv4.tv4play.di.TrackingModule
import se.tv4.tv4play.di.TvHubModule
import se.tv4.tv4play.di.UseCaseModule
import se.tv4.tv4play.di.WorkManagerModule
import se.tv4.tv4play.di.activities.BottomNavigationModule
import se.tv4.tv4play.di.activities.ClipsModule
import se.tv4.tv4play.di.activities.PlayerModule
import se.tv4.tv4play.di.activities.StartupModule
import se.tv4.tv4play.di.activities.TvPlayerModule
import se.tv4.tv4play.di.consent.ConsentModule
import se.tv4.tv4play.di.consent.ProfileModule
import se.tv4.tv4play.services.notification.NotificationsInitializer
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClient
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTracker
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import timber.log.Timber
import unnamed.WebModule

/**
 * Custom Application class.
 */
open class TV4Application : MultiDexApplication() {
    /**
     * Without "by", this holds the Lazy wrapper itself, so callers must read userStore.value to
     * get the store.
     */
    val userStore = inject<UserStore>()
    /**
     * Each of these delegates resolves from the global Koin context on first read, so the first
     * access must come after startKoin in onCreate.
     */
    private val uAirship by inject<UAirship>()
    val pushNextContentStore by inject<PushNextContentStore>()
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
     * A subclass can replace how error reporting starts. onCreate calls this once, after Firebase
     * and before Airship and Koin.
     */
    open fun initBugsnag() {
        Bugsnag.start(this)
    }

    /**
     * Final, so subclasses cannot change the startup order; they can only override initBugsnag.
     */
    final override fun onCreate() {
        super.onCreate()
        // ready stays false until every step below has run. instance is set first, so anything
        // that runs during startup can already reach the application.
        ready = false
        instance = this

        // Any exception thrown in this block is only logged, and startup goes on without Firebase.
        try {
            FirebaseApp.initializeApp(this)
            // Resolves the injected build config.
            tv4BuildConfig
        } catch (e: Exception) {
            Timber.w(e, "Failed to initialize firebase")
        }

        // Bugsnag starts before Koin and the later steps, so errors raised there can be reported.
        initBugsnag()
        // Airship takes off before Koin, whose definitions read UAirship.shared().
        UAirship.takeOff(this)
        // From this call on, the lazy injected properties above can be resolved.
        startKoin {
            androidContext(this@TV4Application)
            modules(
                WebModule.module,
                AccountModule.accountModule,
                AdsModule.adsModule,
                ApolloClientModule.apolloClientModule,
                BaseTvHubModule.baseTvHubModule,
                BigScreenMenuModule.bigScreenMenuModule,
                BusEventModule.busEventModule,
                CategoriesModule.categoriesModule,
                CdpModule.cdpModule,
                ChannelModule.channelModule,
                ColorModule.colorModule,
                ConfigurationModule.configurationModule,
                ContextMenuModule.contextMenuModule,
                ContinueWatchingModule.continueWatchingModule,
                DeepLinkTransformModule.deepLinkTransformModule,
                DeviceModule.deviceModule,
                DiscoverModule.discoverModule,
                EndScreenModule.endScreenModule,
                EngineeringModule.engineeringModule,
                FallbackModule.fallbackModule,
                FavoritesModule.favoritesModule,
                GlobalSearchModule.globalSearchModule,
                GlobalStateModule.globalStateModule,
                GsonModule.gsonModule,
                HelpersModule.helpersModule,
                HttpClientModule.httpClientModule,
                ImagingModule.imagingModule,
                LoginOptionsModule.loginOptionsModule,
                MainActivityModule.mainActivityModule,
                MainModule.mainModule,
                MessageModule.messageModule,
                MyAccountModule.myAccountModule,
                MyListModule.myListModule,
                NavigatorModule.navigatorModule,
                NotificationsModule.notificationsModule,
                PageModule.pageModule,
                PanelModule.panelModule,
                PollModule.pollModule,
                PortabilityModule.portabilityModule,
                PreferencesModule.preferencesModule,
                RecommendationsModule.recommendationsModule,
                RenoModule.renoModule,
                SearchModule.searchModule,
                ServiceModule.serviceModule,
                ShowAllModule.showAllModule,
                TVSearchModule.tvSearchModule,
                TableauModule.tableauModule,
                TrackingModule.trackingModule,
                TvHubModule.tvHubModule,
                UseCaseModule.useCaseModule,
                WorkManagerModule.workManagerModule,
                BottomNavigationModule.module,
                ClipsModule.module,
                PlayerModule.module,
                StartupModule.module,
                TvPlayerModule.module,
                ConsentModule.module,
                ProfileModule.module,
            )
        }

        // Reading crashlyticsTree is the first resolution of that property, so this line must stay
        // below startKoin. Timber output goes to the tree from here on.
        Timber.plant(crashlyticsTree)

        // Loads the AsyncTask class eagerly.
        try {
            Class.forName("android.os.AsyncTask")
        } catch (e: Exception) {
            // A failure here is logged and does not stop startup.
            Timber.w(e, "Failed to share AsyncTask")
        }

        // Tells the crash logger whether this device is a TV, so crash reports carry that flag.
        crashLogger.setAndroidTv(isTvDevice)

        val errorHandler: (Throwable) -> Unit = { Timber.e(it) }
        // Errors that RxJava cannot deliver to a subscriber go to Timber.e. They are not passed to
        // the thread's uncaught-exception handler, which would end the process.
        RxJavaPlugins.setErrorHandler(errorHandler)
        // Reading the property forces its lazy resolution now that Koin is running.
        tv4BuildConfig
        // Console debug logging is added only when the engineering device settings have forceMock
        // set.
        if (engineeringSettingsStore.getDeviceSettings().forceMock) {
            Timber.plant(Timber.DebugTree())
        }

        // Runs after Airship has taken off and Koin has started, because the initializer is itself
        // resolved from Koin.
        notificationsInitializer.initialize(this)

        // Set before the lifecycle jobs run, so those jobs see startup as complete.
        ready = true
        appLifecycleJobLauncher.run()
    }

    final override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, so this teardown of the Koin
        // context does not run on real devices.
        GlobalContext.stopKoin()
        super.onTerminate()
    }

    /**
     * A PrintStream that watches printed lines for StrictMode reports that carry the death
     * penalty. Only a subclass or the class itself can construct it.
     */
    class StrictModeInstanceCountViolationHprofDumpingPrintStream protected constructor() :
        PrintStream(null as OutputStream?) {
        /**
         * Synchronized, so lines printed from several threads are checked one at a time.
         */
        @Synchronized
        override fun println(x: String) {
            super.println(x)
            // Only lines that contain this exact marker are reported. All other lines are just
            // passed on to the superclass.
            if ("""StrictMode VmPolicy violation with POLICY_DEATH;""" in x) {
                try {
                    // Throwing and catching the exception gives a Throwable that carries the
                    // current stack trace, which is then sent to Timber as an error.
                    throw NullPointerException()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * False while onCreate is running, and true once all startup steps before
     * appLifecycleJobLauncher.run() have finished.
     */
    var ready: Boolean = false

    companion object {
        /**
         * Assigned at the start of onCreate. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TV4Application
    }
}
