package se.tv4.tv4play.services.tracking

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import timber.log.Timber

/**
 * Impressions of a panel row on screen go through the screen's impression cache to the trackers: each is
 * sent once while the row stays visible, and none is sent without the user's consent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "Tracking") logged += message
        }
    }

    @Before
    fun setUp() = Timber.plant(tree)

    @After
    fun tearDown() = Timber.uproot(tree)

    /** The consent answer as the consent SDK keeps it on the device (1 given, 0 refused). */
    private fun answerConsent(status: Int) {
        app.getSharedPreferences("OTPublishersHeadlessSDK", 0).edit().putInt("consent_status", status).commit()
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

    private val panel = PanelMetaData(pageName = "/start", panelId = "p1", panelTitle = "Populärt", panelRowIndex = 2)
    private val visible = listOf(
        panel.toImpressionEvent(),
        AssetMetaData(panel, "asset-1").toImpressionEvent(),
        AssetMetaData(panel, "asset-2").toImpressionEvent(),
    )

    @Test
    fun visibleImpressionsAreSentOnceEach() {
        answerConsent(1)
        val trackingManager = trackingManager()
        val impressionCache = ImpressionCache()

        trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(visible))
        // The row is still on screen after a scroll; one more asset came into view.
        trackingManager.trackImpressionEvents(
            impressionCache.filterNewImpressions(visible + AssetMetaData(panel, "asset-3").toImpressionEvent()),
        )

        assertEquals(
            listOf(
                "event panel_impression {i=1, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}",
                "event asset_impression {content_media_id=asset-1, i=2, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}",
                "event asset_impression {content_media_id=asset-2, i=3, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}",
                "event asset_impression {content_media_id=asset-3, i=4, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}",
            ),
            logged,
        )

        // A reloaded page reports its impressions again.
        impressionCache.clear()
        trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(visible.take(1)))
        assertEquals("event panel_impression {i=5, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}", logged.last())
    }

    @Test
    fun nothingIsSentWithoutConsent() {
        answerConsent(0)
        val trackingManager = trackingManager()

        trackingManager.trackImpressionEvents(ImpressionCache().filterNewImpressions(visible))

        assertEquals(emptyList<String>(), logged)
    }
}
