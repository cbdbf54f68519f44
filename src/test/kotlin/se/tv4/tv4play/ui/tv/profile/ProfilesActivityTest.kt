package se.tv4.tv4play.ui.tv.profile

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.clientgateway.impl.ChildProfilesConfigurationApiImpl
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImpl
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV profile lobby: with a remembered profile and no lobby asked for, the activity signs in
 * as that profile and goes on to the hub without showing the list.
 * Pending: needs TvHubActivity (tv-hub).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfilesActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val accountUrl = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig().accountApiUrl
    private val port = ServerSocket(0).use { it.localPort }
    private val userStore = MemoryUserStore()

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        StandIns.startAll()
        Gateway.start(port)
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, "family@example.com")
        userStore.saveUser(User.EMPTY.copy(username = "family@example.com", session = Session(access, refresh, null)))
    }

    @After
    fun tearDown() {
        stopKoin()
        Gateway.stop()
        StandIns.stopAll()
    }

    @Test
    fun rememberedProfileGoesStraightToTheHub() {
        val profiles = profilesViewModel()
        startKoin {
            androidContext(app)
            modules(module { viewModel { profiles } })
        }
        profiles.openProfileListOrAutomaticSelect(false)
        val main = (profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList)
            .profiles.single { it.name == "Main" }
        userStore.automaticSelectProfileId = main.id

        val activity = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = false)).setup().get()
        profiles.stateLiveData.awaitState { it == SelectProfileState.NavigateToStartPage }
        idle()

        assertEquals(TvHubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals(main.id, userStore.session.profileId)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun LiveData<SelectProfileState>.awaitState(until: (SelectProfileState) -> Boolean): SelectProfileState {
        val deadline = System.currentTimeMillis() + 20_000
        while (value == null || !until(value!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching state, last: $value" }
            idle()
            Thread.sleep(10)
        }
        return value!!
    }

    private fun profilesViewModel(): ProfilesViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${userStore.session.accessToken}").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        val retrofit = Retrofit.Builder().baseUrl(accountUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val authApi = AuthApiImpl(retrofit.create(AuthRestApi::class.java), retrofit.create(OauthRestApi::class.java), ClientIdentityImpl(true, false))
        val clearUser = object : ClearUserAction {
            override fun clear() = userStore.clearUser()
        }
        val authService = AuthServiceImpl(authApi, userStore, clearUser, EventBus(PublishSubject.create<Any>()), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
        val crashLogger = object : CrashLogger {
            override fun setUserId(userId: String) {}
            override fun logException(collectionName: String, message: String, t: Throwable) {}
            override fun setAndroidTv(value: Boolean) {}
            override fun setCustomKey(key: String, value: String) {}
            override fun setInForeground(value: Boolean) {}
            override fun logBreadcrumb(level: Int, collectionName: String, message: String) {}
        }
        val trackingManager = TrackingManager(
            FirebaseAnalytics.getInstance(app), SifoTrackerClientImpl(), SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger), CoreTrackingLogger(), OneTrustConsentManagerImpl(app), AdobeAnalyticsProvider(null),
        )
        return ProfilesViewModel(UserApiImpl(apollo), authService, userStore, ChildProfilesConfigurationApiImpl(apollo), trackingManager)
    }
}
