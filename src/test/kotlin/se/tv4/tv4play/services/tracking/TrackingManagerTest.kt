package se.tv4.tv4play.services.tracking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import timber.log.Timber

/**
 * Impression events of a panel row and its assets, handed straight to the impression cache and tracking manager of
 * the graph MtvApplication starts (no screen): each is sent once until the cache is cleared, and none is sent without
 * the user's consent.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingManagerTest {
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "Tracking") logged += message
        }
    }

    @Before
    fun setUp() = Timber.plant(tree)

    @After
    fun tearDown() {
        Timber.uproot(tree)
        stopKoin()
    }

    /** The consent answer as the consent SDK keeps it on the device (1 given, 0 refused). */
    private fun answerConsent(status: Int) {
        RuntimeEnvironment.getApplication().getSharedPreferences("OTPublishersHeadlessSDK", 0).edit().putInt("consent_status", status).commit()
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
        val trackingManager = GlobalContext.get().get<TrackingManager>()
        val impressionCache = GlobalContext.get().get<ImpressionCache>()

        trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(visible))
        // The same impressions again with one more asset: only the new one is sent.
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

        // Once the cache is cleared, an impression is sent again.
        impressionCache.clear()
        trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(visible.take(1)))
        assertEquals("event panel_impression {i=5, page_name=/start, panel_id=p1, panel_row_index=3, panel_title=Populärt}", logged.last())
    }

    @Test
    fun nothingIsSentWithoutConsent() {
        answerConsent(0)
        val trackingManager = GlobalContext.get().get<TrackingManager>()

        trackingManager.trackImpressionEvents(GlobalContext.get().get<ImpressionCache>().filterNewImpressions(visible))

        assertEquals(emptyList<String>(), logged)
    }
}
