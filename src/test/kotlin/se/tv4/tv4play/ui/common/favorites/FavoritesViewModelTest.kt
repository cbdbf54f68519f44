package se.tv4.tv4play.ui.common.favorites

import android.app.Application
import android.os.Looper
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.FavoritesApiImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.favorites.impl.FavoritesServiceImpl
import se.tv4.tv4play.services.favorites.impl.FavoritesState
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import stand.gateway.Gateway

/**
 * My list against the gateway stand-in: a program added is in the list the gateway gives back,
 * removed it is gone; with the gateway unreachable the list shows the failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavoritesViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val userStore = MemoryUserStore()
    private val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
        userStore.saveUser(User.EMPTY.copy(username = "fan@example.com", session = Session("fan", "fan-refresh", null)))
    }

    @After
    fun stop() = Gateway.stop()

    private fun service(): FavoritesServiceImpl {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${userStore.session.accessToken}").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        return FavoritesServiceImpl(FavoritesApiImpl(apollo, userStore), CoroutineScope(Dispatchers.Main))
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

    /** Runs the main looper until the movie and series list reaches a state the check accepts. */
    private fun FavoritesServiceImpl.await(check: (FavoritesState.Result) -> Boolean): FavoritesState.Result {
        val state = getFavoritesState()
        state.observeForever { }
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val value = state.value
            if (value is FavoritesState.Result && check(value)) return value
            check(System.currentTimeMillis() < deadline) { "no such favorites state, last $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun addedProgramIsInMyListAndRemovedIsGone() {
        val service = service()
        val viewModel = FavoritesViewModel(service, userStore, trackingManager())

        viewModel.addFavorite(harbour)
        service.await { it.items.any { item -> item.id == "movie-harbour" } }
        // A list fetched afresh from the gateway holds it.
        val fresh = service()
        fresh.loadFavorites()
        assertEquals(listOf("movie-harbour"), fresh.await { it.result.isSuccess }.items.map { it.id })

        viewModel.removeFavorite(harbour)
        service.await { it.items.isEmpty() }
        val afterRemoval = service()
        afterRemoval.loadFavorites()
        assertEquals(emptyList<String>(), afterRemoval.await { it.result.isSuccess }.items.map { it.id })
    }

    @Test
    fun unreachableGatewayShowsTheFailure() {
        val service = service()
        val viewModel = FavoritesViewModel(service, userStore, trackingManager())
        Gateway.stop()

        viewModel.refreshFavorites()
        val state = service.await { true }
        assertTrue(state.result.isFailure)
        assertEquals(false, state.hasMore)
    }
}
