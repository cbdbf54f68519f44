package se.tv4.tv4play.ui.tv.fallback

import android.app.Application
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onParent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import stand.rest.StandIns
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.view.View
import android.widget.TextView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity

/**
 * The fallback screen shows the bundled fallback page's rows and items (the remote copy can't be
 * reached), and the all-clear banner once no fallback service message is published.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvFallbackActivityTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun fallbackPageShowsItsItems() {
        val app = startApp()
        ActivityScenario.launch(TvFallbackActivity::class.java).use {
            composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Latest news broadcast").fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithText("Limited service").assertExists()
            composeRule.onNodeWithText(app.getString(fi.welnevik.R.string.fallback__all_clear)).assertExists()
        }
    }

    @Test
    fun clickingAStreamPlaysItInTheFallbackPlayer() {
        val app = startApp()
        ActivityScenario.launch(TvFallbackActivity::class.java).use {
            composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Latest news broadcast").fetchSemanticsNodes().isNotEmpty() }
            // The card beside the "Latest news broadcast" text (same row) is the clickable part of
            // that item; the row runs past the screen's bottom, so the click goes as a semantics action.
            composeRule.onNodeWithText("Latest news broadcast").onParent()
                .onChildren().filter(hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
            composeRule.waitForIdle()
            val started = shadowOf(app).nextStartedActivity
            assertEquals(TvFallbackPlayerActivity::class.java.name, started.component?.className)
            // The bundled page's stream is HLS (from the playback stand-in), which the player plays.
            val player = Robolectric.buildActivity(TvFallbackPlayerActivity::class.java, started).setup().get().player
            idleUntil("the stream playing", onTimeout = { "${player.playbackState} ${player.playerError}" }) { player.isPlaying }
        }
    }

    /**
     * A fallback-mode service message shows on the hub's banner (over the start page the menu opened), and its
     * fallback button opens this page.
     */
    @Test
    fun fallbackMessageOnTheHubOpensTheFallbackPage() {
        startApp()
        PhoneScreens.television()
        val message = post("{\"content\":\"Reduced service\",\"level\":\"SEVERE\",\"mode\":\"FALLBACK\"}")
        try {
            val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()
            val button = hub.findViewById<View>(fi.welnevik.R.id.fallback_button)
            idleUntil("the fallback banner") { button.isShown }
            assertEquals("Reduced service", hub.findViewById<TextView>(fi.welnevik.R.id.message_text).text.toString())
            while (shadowOf(hub).nextStartedActivity != null) Unit
            button.performClick()
            assertEquals(TvFallbackActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        } finally {
            // Withdrawn, so the other tests see no fallback message (their page shows the all-clear).
            OkHttpClient().newCall(Request.Builder().url("$MESSAGES/$message").delete().build()).execute().close()
        }
    }

    /** Publishes a service message on the stand-in; answers its id. */
    private fun post(json: String): String =
        OkHttpClient().newCall(Request.Builder().url(MESSAGES).post(json.toRequestBody("application/json".toMediaType())).build())
            .execute().use { Regex("\"id\":\"([^\"]+)\"").find(it.body!!.string())!!.groupValues[1] }

    /** The app as it starts (its own Application and Koin graph), with the stand-ins serving. */
    private fun startApp(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        return app
    }

    companion object {
        private val MESSAGES = "http://127.0.0.1:${StandIns.MESSAGES}/messages"

        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
