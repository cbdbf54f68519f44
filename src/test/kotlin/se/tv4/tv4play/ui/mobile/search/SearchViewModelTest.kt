package se.tv4.tv4play.ui.mobile.search

import android.app.Application
import android.os.Looper
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import java.time.Duration
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.SearchApiImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.search.impl.SearchMoreAllActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreClipsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMorePagesActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreProgramsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreSportEventsActionImpl
import se.tv4.tv4play.services.search.impl.SearchServiceImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.mobile.search.actions.SearchClipClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchPageClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchProgramClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchSportEventClickAction
import stand.gateway.Gateway

/**
 * The phone search screen's view model, built as the app's Koin graph builds it: a typed term is
 * searched against the gateway stand-in after the debounce, and its hits fill the all-results and
 * per-type lists the tabs show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
    }

    @After
    fun stop() = Gateway.stop()

    private fun viewModel(): SearchViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer phone-searcher").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        val searchApi = SearchApiImpl(apollo)
        val trackingManager = trackingManager()
        val searchService = SearchServiceImpl(searchApi, trackingManager)
        return SearchViewModel(
            searchService,
            SearchViewModel.SearchLoadMoreServices(
                all = SearchMoreAllActionImpl(searchApi),
                clips = SearchMoreClipsActionImpl(searchApi),
                programs = SearchMoreProgramsActionImpl(searchApi),
                sportEvents = SearchMoreSportEventsActionImpl(searchApi),
                pages = SearchMorePagesActionImpl(searchApi),
            ),
            SearchViewModel.SearchClickHandlers(
                program = SearchProgramClickAction(searchService, trackingManager),
                clip = SearchClipClickAction(searchService, trackingManager, PlayerLauncher()),
                sportEvent = SearchSportEventClickAction(searchService, trackingManager),
                page = SearchPageClickAction(searchService, trackingManager),
            ),
            MemoryUserStore(),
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
            SnowplowTrackerImpl("test", MemoryUserStore()),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }

    /** Runs the main looper until the state passes the check. */
    private fun SearchViewModel.await(check: (SearchUiState) -> Boolean): SearchUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val value = uiState.value
            if (check(value)) return value
            check(System.currentTimeMillis() < deadline) { "no such search state, last $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun typedTermIsSearchedAfterTheDebounceAndFillsTheTabs() {
        val viewModel = viewModel()

        viewModel.onSearchQueryChanged(300L, "harbour")
        val search = viewModel.await { it.search.allListResults != null || it.search.isError }.search
        assertFalse(search.isError)
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), search.allListResults!!.all.items.map { it.id })
        val clip = search.typedListResults!!.clips!!.items.single()
        assertEquals("clip-harbour-making", clip.id)
    }
}
