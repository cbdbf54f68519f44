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
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV profile picker against the gateway and account stand-ins: the account's profiles are
 * listed, picking one signs in as that profile and, when asked, is remembered so the next start
 * skips the picker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfilesViewModelTest {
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
        Gateway.stop()
        StandIns.stopAll()
    }

    private fun viewModel(): ProfilesViewModel {
        // The gateway is asked with the stored user's current token, as the app's client does.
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
        return ProfilesViewModel(UserApiImpl(apollo), authService, userStore, ChildProfilesConfigurationApiImpl(apollo), trackingManager())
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

    private fun LiveData<SelectProfileState>.awaitState(until: (SelectProfileState) -> Boolean): SelectProfileState {
        val deadline = System.currentTimeMillis() + 20_000
        while (value == null || !until(value!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching state, last: $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return value!!
    }

    @Test
    fun pickedProfileIsSignedInAndRememberedForTheNextStart() {
        val picker = viewModel()
        picker.openProfileListOrAutomaticSelect(false)
        val list = picker.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList
        val main = list.profiles.single { it.name == "Main" }
        assertEquals(main, list.activeProfile)

        picker.selectProfile(ProfileListAdapter.ProfileItem.ProfileOption(main), shouldAutomaticSelect = true, isChildProfile = false)
        picker.stateLiveData.awaitState { it == SelectProfileState.NavigateToStartPage }
        assertEquals(main.id, userStore.session.profileId)
        assertEquals(main.id, userStore.automaticSelectProfileId)

        // The next start signs in as the remembered profile without showing the list.
        val nextStart = viewModel()
        nextStart.openProfileListOrAutomaticSelect(true)
        assertEquals(SelectProfileState.NavigateToStartPage, nextStart.stateLiveData.awaitState { it !is SelectProfileState.Loading })
    }

    @Test
    fun rememberedProfileThatIsGoneShowsTheList() {
        userStore.automaticSelectProfileId = "removed-profile"
        val picker = viewModel()
        picker.openProfileListOrAutomaticSelect(true)
        assertTrue(picker.stateLiveData.awaitState { it !is SelectProfileState.Loading } is SelectProfileState.ShowProfileList)
    }
}
