package se.tv4.tv4play.ui.mobile.login

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.time.Duration
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.account.impl.MobileLoginActionImpl
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel.MobileLoginState
import stand.rest.StandIns

/**
 * Signing in on the account web page of the sign-in stand-in: the tokens the page hands to the
 * AvodAuthHostApi bridge sign the user in; a message without tokens, or with tokens the backend
 * refuses, does not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountWebHostViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val remoteConfigCache = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app))
    private val userStore = MemoryUserStore()

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        StandIns.startAll()
    }

    @After
    fun tearDown() = StandIns.stopAll()

    private fun viewModel(): AccountWebHostViewModel {
        val accountUrl = remoteConfigCache.currentConfig().accountApiUrl
        val retrofit = Retrofit.Builder().baseUrl(accountUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val clientIdentity = ClientIdentityImpl(false, false)
        val authApi = AuthApiImpl(retrofit.create(AuthRestApi::class.java), retrofit.create(OauthRestApi::class.java), clientIdentity)
        val setUser = object : SetUserAction {
            override fun setUser(user: User) = userStore.saveUser(user)
        }
        val loginAction = MobileLoginActionImpl(authApi, setUser, EventBus(PublishSubject.create<Any>()), trackingManager())
        return AccountWebHostViewModel(loginAction, Gson(), remoteConfigCache, clientIdentity)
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
            FirebaseAnalytics.getInstance(app),
            SifoTrackerClientImpl(),
            SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }

    /** Signs in on the login page as a person would and returns what the page posts to the bridge. */
    private fun signInOnPage(viewModel: AccountWebHostViewModel, username: String): String {
        val page = remoteConfigCache.config.accountSiteLoginHost
        val client = viewModel.clientIdentity.clientId()
        OkHttpClient().newCall(Request.Builder().url("$page?client=$client").build()).execute().use {
            assertEquals(200, it.code)
        }
        val form = FormBody.Builder().add("username", username).add("password", "secret").add("client", client).build()
        val html = OkHttpClient().newCall(Request.Builder().url(page).post(form).build()).execute().use { it.body!!.string() }
        val literal = Regex("""AvodAuthHostApi\.postMessage\(("(?:[^"\\]|\\.)*")\)""").find(html)!!.groupValues[1]
        return Gson().fromJson(literal, String::class.java)
    }

    private fun AccountWebHostViewModel.awaitState(): MobileLoginState {
        val states = mutableListOf<MobileLoginState>()
        loginState.observeForever { states.add(it) }
        val deadline = System.currentTimeMillis() + 20_000
        while (states.lastOrNull().let { it == null || it == MobileLoginState.LOADING }) {
            check(System.currentTimeMillis() < deadline) { "no sign-in answer, states $states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
        }
        return states.last()
    }

    @Test
    fun tokensFromTheAccountPageSignTheUserIn() {
        AuthServiceImplTest.register(remoteConfigCache.currentConfig().accountApiUrl, "web@example.com")
        val viewModel = viewModel()
        var succeeded = false
        viewModel.loginSuccess.observeForever { succeeded = true }

        viewModel.onWebAuthResultReceived(signInOnPage(viewModel, "web@example.com"))

        assertEquals(MobileLoginState.SUCCESS, viewModel.awaitState())
        assertTrue(succeeded)
        assertEquals("web@example.com", userStore.getUser().username)
    }

    @Test
    fun messageWithoutTokensIsAnError() {
        val viewModel = viewModel()
        viewModel.onWebAuthResultReceived("{}")
        assertEquals(MobileLoginState.ERROR, viewModel.awaitState())
        assertEquals(User.EMPTY, userStore.getUser())
    }

    @Test
    fun refusedTokensFailAfterTheRetries() {
        val viewModel = viewModel()
        viewModel.onWebAuthResultReceived("""{"accessToken":"forged","refreshToken":"forged"}""")
        assertEquals(MobileLoginState.FAILURE, viewModel.awaitState())
        assertEquals(User.EMPTY, userStore.getUser())
    }
}
