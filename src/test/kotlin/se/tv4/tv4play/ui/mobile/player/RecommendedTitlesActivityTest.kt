package se.tv4.tv4play.ui.mobile.player

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

/** The phone's recommended titles after the player: playing a title opens the player on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendedTitlesActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(module {
                single { PlayerLauncher() }
                single { trackingManager() }
                single { ImpressionCache() }
                // The recommendation images are sized through the remote config's image proxy.
                single<RemoteConfigCache> { MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun playingARecommendationOpensThePlayerOnIt() {
        val movie = RecommendedProgramAsset.RecommendedMovie(
            assetId = "movie-1", title = "Harbour", background16x9ImageUrl = "", background2x3ImageUrl = "",
            logoImageUrl = "", description = "", trailerUrl = null, parentalRating = null,
            genres = listOf("Drama"), productionCountries = listOf("Sweden"), productionYear = "2022",
        )
        val intent = Intent(app, RecommendedTitlesActivity::class.java)
            .putExtra("KEY_PREVIOUS_PLAYING_ASSET_ID", "episode-1")
            .putParcelableArrayListExtra("KEY_RECOMMENDED_TITLES", arrayListOf(movie))
        val activity = Robolectric.buildActivity(RecommendedTitlesActivity::class.java, intent).setup().get()

        compose.onNodeWithText("Play now").performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, next.component?.className)
        assertEquals("movie-1", next.getStringExtra("se.tv4.tv4play.asset"))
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
            FirebaseAnalytics.getInstance(app), SifoTrackerClientImpl(), SnowplowTrackerImpl("test", MemoryUserStore()),
            CrashAnalytics(crashLogger), CoreTrackingLogger(), OneTrustConsentManagerImpl(app), AdobeAnalyticsProvider(null),
        )
    }
}
