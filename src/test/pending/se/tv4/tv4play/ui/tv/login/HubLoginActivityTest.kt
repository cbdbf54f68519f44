package se.tv4.tv4play.ui.tv.login

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.api.account.impl.ActivationRestApi
import se.tv4.tv4play.api.activation.impl.ActivationServiceImpl
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationViewModel
import stand.rest.StandIns
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.LandingPageTrailerApiImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingViewModel
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment
import stand.gateway.Gateway

/**
 * TV login start: the welcome screen comes first; "log in" moves on to the login options, and
 * "continue without" closes the flow as not logged in.
 * Pending: needs player-core's TrailerPlayer (LocalPlayerImpl) to compile; its initialize reads the
 * PlayerConfigurationProvider, so the null-answering proxy below must then become a real provider.
 * Passed in a private copy against an earlier ExoPlayer-based TrailerPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HubLoginActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        StandIns.startAll()
        Gateway.start(port)
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").build()
        val config = java.lang.reflect.Proxy.newProxyInstance(
            PlayerConfigurationProvider::class.java.classLoader, arrayOf(PlayerConfigurationProvider::class.java)
        ) { _, _, _ -> null } as PlayerConfigurationProvider
        startKoin {
            androidContext(app)
            modules(module {
                viewModel { LoginLandingViewModel(LandingPageTrailerApiImpl(apollo)) }
                factory { TrailerPlayer(CoroutineScope(Dispatchers.Main), config) }
                single { trackingManager() }
                viewModel { activationViewModel() }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        Gateway.stop()
        StandIns.stopAll()
    }

    @Test
    fun loginGoesToTheOptionsAndContinuingWithoutCloses() {
        val login = Robolectric.buildActivity(HubLoginActivity::class.java).setup().get()
        idle()
        assertTrue(login.supportFragmentManager.findFragmentById(fi.welnevik.R.id.hub_login_container) is LoginLandingFragment)

        login.findViewById<android.view.View>(fi.welnevik.R.id.login_button).performClick()
        idle()
        assertTrue(login.supportFragmentManager.findFragmentById(fi.welnevik.R.id.hub_login_container) is LoginOptionsFragment)

        val declined = Robolectric.buildActivity(HubLoginActivity::class.java).setup().get()
        idle()
        declined.findViewById<android.view.View>(fi.welnevik.R.id.continue_without_login_button).performClick()
        idle()
        assertTrue(declined.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).resultCode)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun activationViewModel(): ActivationViewModel {
        val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
        fun retrofit(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val account = retrofit(urls.accountApiUrl)
        val userStore = MemoryUserStore()
        return ActivationViewModel(
            ActivationServiceImpl(retrofit(urls.activationApiUrl).create(ActivationRestApi::class.java)),
            AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(true, false)),
            object : SetUserAction {
                override fun setUser(user: User) = userStore.saveUser(user)
            },
            EventBus(PublishSubject.create<Any>()),
            { SystemClock.elapsedRealtime() }
        )
    }

    private fun trackingManager(): TrackingManager {
        val crashLogger = object : CrashLogger {
            override fun setUserId(userId: String) {}
            override fun logException(collectionName: String, message: String, t: Throwable) {}
            override fun setAndroidTv(value: Boolean) {}
            override fun setCustomKey(key: String, value: String) {}
            override fun setInForeground(value: Boolean) {}
            override fun logBreadcrumb(level: Int, collectionName: String, message: String) {}
        }
        return TrackingManager(
            FirebaseAnalytics.getInstance(app), SifoTrackerClientImpl(), SnowplowTrackerImpl("test", MemoryUserStore()),
            CrashAnalytics(crashLogger), CoreTrackingLogger(), OneTrustConsentManagerImpl(app), AdobeAnalyticsProvider(null),
        )
    }
}
