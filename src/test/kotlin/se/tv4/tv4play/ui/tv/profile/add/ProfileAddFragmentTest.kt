package se.tv4.tv4play.ui.tv.profile.add

import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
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
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV add-profile screen against the gateway stand-in: the avatars offered come with the state
 * that opened it, and a named profile with a picked avatar is created and listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileAddFragmentTest {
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
    fun namedProfileWithPickedAvatarIsCreated() {
        val profiles = profilesViewModel()
        startKoin {
            androidContext(app)
            modules(module {
                viewModel { profiles }
                viewModel { ProfilesAddViewModel(userStore) }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileAddFragment()).commitNow()

        profiles.openAddProfile()
        val opened = profiles.stateLiveData.awaitState { it is SelectProfileState.ShowAddProfile } as SelectProfileState.ShowAddProfile
        val avatars = activity.findViewById<RecyclerView>(fi.welnevik.R.id.avatar_list)
        idle()
        assertEquals(opened.profileAvatarUrls.size, avatars.adapter!!.itemCount)

        activity.findViewById<EditText>(fi.welnevik.R.id.profile_name_input).setText("Kid")
        avatars.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(fi.welnevik.R.id.profile_image_container).performClick()
        activity.findViewById<android.view.View>(fi.welnevik.R.id.create_profile_button).performClick()

        val list = profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList
        val kid = list.profiles.single { it.name == "Kid" }
        assertEquals(opened.profileAvatarUrls[0], kid.avatarUrl)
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
