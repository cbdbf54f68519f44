package se.tv4.tv4play.ui.mobile.cdp

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.lang.reflect.Proxy
import java.net.ServerSocket
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.clientgateway.impl.CdpApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.DeviceConfig
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import stand.gateway.Gateway

/** The phone program page view model loads a program and its first season from the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CdpViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
    }

    @After
    fun stop() = Gateway.stop()

    @Test
    fun seriesPageShowsHeaderTabsAndTheFirstSeasonsEpisodes() {
        val viewModel = viewModel()
        viewModel.load("series-valley", null, null, null)
        val items = await(viewModel) { list -> list.any { it is CdpPageItem.EpisodesHeaderItem } }

        assertTrue(items.first() is CdpPageItem.SeriesHeaderItem)
        assertTrue(items[1] is CdpPageItem.TabsItem)
        assertEquals("season-valley-1", viewModel.selectedSeason?.id)
        assertTrue(items.any { it is CdpPageItem.EpisodeItem || it is CdpPageItem.UpsellEpisodeItem })
    }

    @Test
    fun movieHasNoEpisodesTabAndOpensOnItsFirstTab() {
        val viewModel = viewModel()
        viewModel.load("movie-harbour", null, null, CdpPageTab.Episodes)
        val items = await(viewModel) { it.isNotEmpty() }

        assertTrue(items.first() is CdpPageItem.MovieHeaderItem)
        assertTrue(items.none { it is CdpPageItem.EpisodesHeaderItem })
    }

    private fun await(viewModel: CdpViewModel, done: (List<CdpPageItem>) -> Boolean): List<CdpPageItem> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val items = viewModel.pageItems.value
            if (items != null && done(items)) return items
            Thread.sleep(20)
        }
        throw AssertionError("timed out, items: ${viewModel.pageItems.value}")
    }

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("not used here: ${method.name}")
        } as T

    private fun viewModel(): CdpViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        val client = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        return CdpViewModel(
            CdpApiImpl(client),
            PanelApiImpl(client),
            unused<PollService>(),
            unused<FavoritesService>(),
            DeviceClass(app),
            DeviceConfig(app),
            MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)),
            signedIn,
            unused<PollStore>(),
            object : VoteTrackingState {},
            trackingManager(),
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
            FirebaseAnalytics.getInstance(app),
            SifoTrackerClientImpl(),
            SnowplowTrackerImpl("test", signedIn),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }

    private val signedIn = object : UserStore {
        override val session = Session("user-1", "refresh", null)
        override fun getUser() = User("", "", false, UserId("user-1"), "", 0, "", session, false)
        override fun saveUser(value: User) = Unit
        override fun clearUser() = Unit
        override var automaticSelectProfileId: String? = null
    }
}
