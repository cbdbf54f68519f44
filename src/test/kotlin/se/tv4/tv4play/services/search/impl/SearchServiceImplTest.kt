package se.tv4.tv4play.services.search.impl

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.SearchApiImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.search.model.SearchState
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import stand.gateway.Gateway

/**
 * Search against the gateway stand-in: results for a typed query, the suggestions (history and
 * popular programs) and clearing the history, and a failed search shown as an error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchServiceImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
    }

    @After
    fun stop() = Gateway.stop()

    private fun service(): SearchService {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer searcher").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        return SearchServiceImpl(SearchApiImpl(apollo), trackingManager())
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

    private fun List<Any>?.ids() = orEmpty().map { (it as Asset).id }

    @Test
    fun searchSuggestionsAndHistoryComeFromTheGateway() = runBlocking {
        val service = service()

        val state = service.updateSearchState(SearchState.EMPTY.copy(query = " harbour "), false)
        assertEquals(false, state.isError)
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), state.allListResults!!.all.items.map { it.id })
        assertEquals(listOf("movie-harbour"), state.typedListResults!!.programs.items.map { it.id })
        assertEquals(listOf("clip-harbour-making"), state.typedListResults!!.clips!!.items.map { it.id })

        // The suggestions: popular programs, and the history a clicked result was added to.
        assertTrue(service.loadSearchHistory(10).ids().isNotEmpty())
        assertEquals(listOf("movie-orbit"), service.search("movie-orbit", SearchHistoryType.MOVIE, 10).ids())
        service.search("clip-weather", SearchHistoryType.CLIP, 10)
        assertEquals(listOf("clip-weather", "movie-orbit"), service.fetchSuggestions(10, false).ids())
        // Narrowed to movies and series, the clip is left out.
        assertEquals(listOf("movie-orbit"), service.fetchSuggestions(10, true).ids())

        // Clearing answers with the history left, which is none.
        assertEquals(emptyList<String>(), service.fetchPopularSearches().ids())
        assertEquals(emptyList<String>(), service.fetchSuggestions(10, false).ids())
    }

    @Test
    fun unreachableGatewayGivesAnErrorStateAndNoSuggestions() = runBlocking {
        val service = service()
        Gateway.stop()

        val state = service.updateSearchState(SearchState.EMPTY.copy(query = "harbour"), false)
        assertTrue(state.isError)
        assertNull(state.allListResults)
        assertNull(service.loadSearchHistory(10))
        assertNull(service.fetchSuggestions(10, false))
    }
}
