package se.tv4.tv4play.ui.tv.mylist

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.After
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
import se.tv4.tv4play.api.clientgateway.impl.FavoritesApiImpl
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.favorites.impl.FavoritesServiceImpl
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.impl.GlideImageLoader
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import stand.gateway.Gateway

/**
 * The TV my-list screen against the gateway stand-in: a program in the signed-in user's list shows
 * as a card, and clicking it opens the program's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyListFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val userStore = MemoryUserStore()
    private val apollo by lazy {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${userStore.session.accessToken}").build()) }
            .build()
        ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
        userStore.saveUser(User.EMPTY.copy(username = "fan@example.com", session = Session("fan", "fan-refresh", null)))
    }

    @After
    fun tearDown() {
        stopKoin()
        Gateway.stop()
    }

    @Test
    fun programInMyListShowsAsACardThatOpensItsPage() {
        val tracking = trackingManager()
        val favorites = FavoritesViewModel(FavoritesServiceImpl(FavoritesApiImpl(apollo, userStore), CoroutineScope(Dispatchers.Main)), userStore, tracking)
        favorites.addFavorite(ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE))
        idle()
        startKoin {
            androidContext(app)
            modules(module {
                viewModel { favorites }
                viewModel { MyListViewModel(UserApiImpl(apollo)) }
                single { tracking }
                single { ImpressionCache() }
                single { TvPlayerLauncher() }
                single<UserStore> { userStore }
                single<ImageLoader> { GlideImageLoader(0, MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app))) }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val logout = object : LogoutAction {
            override suspend fun logout(accessToken: String) {}
        }
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TvHubViewModel(UserApiImpl(apollo), userStore, logout) as T
        })[TvHubViewModel::class.java]
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MyListFragment(), "TAG_MY_LIST").commitNow()

        val grid = activity.findViewById<RecyclerView>(fi.welnevik.R.id.my_list_grid_view)
        val adapter = grid.adapter as MyListGridAdapter
        val deadline = System.currentTimeMillis() + 20_000
        fun programPosition() = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == MyListGridAdapter.MyListItem.TYPE_PROGRAM }
        while (programPosition() == null) {
            check(System.currentTimeMillis() < deadline) { "no program card shown" }
            idle()
            Thread.sleep(10)
        }
        idle()

        grid.scrollToPosition(programPosition()!!)
        idle()
        grid.findViewHolderForAdapterPosition(programPosition()!!)!!.itemView.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        val extras = started.extras!!
        @Suppress("DEPRECATION")
        assertTrue(extras.keySet().any { extras.get(it).toString().contains("movie-harbour") })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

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
            FirebaseAnalytics.getInstance(app), SifoTrackerClientImpl(), SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger), CoreTrackingLogger(), OneTrustConsentManagerImpl(app), AdobeAnalyticsProvider(null),
        )
    }
}
