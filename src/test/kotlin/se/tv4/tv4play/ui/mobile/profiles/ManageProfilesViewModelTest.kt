package se.tv4.tv4play.ui.mobile.profiles

import android.app.Application
import android.os.Looper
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
import org.junit.Assert.assertFalse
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
import se.tv4.tv4play.domain.model.account.UserProfileSettings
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
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ProfileInputValidation
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * Managing profiles on the phone against the gateway and account stand-ins: the account's
 * profiles are listed, a profile added and removed again; an add screen without inputs names what
 * is missing, and an add the gateway cannot take leaves the list as it was.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManageProfilesViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val accountUrl = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig().accountApiUrl
    private val port = ServerSocket(0).use { it.localPort }
    private val userStore = MemoryUserStore()

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        StandIns.startAll()
        Gateway.start(port)
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, "household@example.com")
        userStore.saveUser(User.EMPTY.copy(username = "household@example.com", session = Session(access, refresh, null)))
    }

    @After
    fun tearDown() {
        Gateway.stop()
        StandIns.stopAll()
    }

    private fun viewModel(): ManageProfilesViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${userStore.session.accessToken}").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        val retrofit = Retrofit.Builder().baseUrl(accountUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val authApi = AuthApiImpl(retrofit.create(AuthRestApi::class.java), retrofit.create(OauthRestApi::class.java), ClientIdentityImpl(false, false))
        val clearUser = object : ClearUserAction {
            override fun clear() = userStore.clearUser()
        }
        val authService = AuthServiceImpl(authApi, userStore, clearUser, EventBus(PublishSubject.create<Any>()), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
        return ManageProfilesViewModel(UserApiImpl(apollo), authService, userStore, ChildProfilesConfigurationApiImpl(apollo), false, trackingManager())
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

    private fun ManageProfilesViewModel.awaitState(until: (ManageProfilesViewModel.ManageProfilesState) -> Boolean): ManageProfilesViewModel.ManageProfilesState {
        val deadline = System.currentTimeMillis() + 20_000
        while (state.value == null || !until(state.value!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching state, last: ${state.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return state.value!!
    }

    private fun ManageProfilesViewModel.ManageProfilesState.names() = profileSettings?.profiles?.map { it.name }

    @Test
    fun profilesAreListedAddedAndRemoved() {
        val viewModel = viewModel()
        viewModel.fetchProfileSettingsIfNotFetched()
        assertEquals(listOf("Main"), viewModel.awaitState { it.profileSettingsRequest is RequestState.Success }.names())

        viewModel.fetchProfileAvatarUrlsIfNotFetched()
        val avatar = viewModel.awaitState { it.profileAvatarUrlsRequest is RequestState.Success }.avatarUrls!!.first()
        val added = runBlocking {
            viewModel.addProfile(ProfileInputValidation.ValidInputs.ValidAddProfileInputs("Kid", null, avatar, true))
        }
        assertTrue(added)
        val kid = viewModel.state.value!!.profileSettings!!.profiles.single { it.name == "Kid" }

        assertTrue(runBlocking { viewModel.removeProfile(ProfileInputValidation.ValidInputs.ValidRemoveProfileInputs(kid.id)) })
        assertEquals(listOf("Main"), viewModel.state.value!!.names())
    }

    @Test
    fun addScreenWithoutInputsNamesWhatIsMissing() {
        val viewModel = viewModel()
        viewModel.pushUi(ManageProfilesUi.ADD_PROFILE)
        assertEquals(
            ProfileInputValidation.InvalidInputs(isMissingName = true, isInvalidYearOfBirth = true, isMissingAvatarUrl = true),
            viewModel.validateInputs(),
        )
    }

    @Test
    fun addTheGatewayCannotTakeKeepsTheList() {
        val viewModel = viewModel()
        viewModel.fetchProfileSettingsIfNotFetched()
        val before = viewModel.awaitState { it.profileSettingsRequest is RequestState.Success }.profileSettingsRequest
        Gateway.stop()

        val added = runBlocking {
            viewModel.addProfile(ProfileInputValidation.ValidInputs.ValidAddProfileInputs("Guest", 1990, "https://example.com/a.png", false))
        }
        assertFalse(added)
        assertEquals(before, viewModel.state.value!!.profileSettingsRequest)
    }
}
