package se.tv4.tv4play.ui.tv.channels

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

/**
 * A channel's tableau, started with the "channel_id" extra a channel card of the hub passes, under the app's
 * own graph and the stand-in servers: the day's programmes in order, the dates row, and the focused
 * programme in the detail pane.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvChannelTableauActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @AfterClass @JvmStatic fun stopServers() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun tableauShowsTheChannelsProgrammes() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val intent = Intent(app, TvChannelTableauActivity::class.java).putExtra("channel_id", "channel-one")
        val tableau = Robolectric.buildActivity(TvChannelTableauActivity::class.java, intent).setup().get()

        val programmes = listOf("Morning News", "Valley Nights", "The Quiet Harbour")
        idleUntil("programmes") { texts(tableau.binding.recyclerView).containsAll(programmes) }
        val shown = texts(tableau.binding.recyclerView).filter { it in programmes }
        assertTrue("in airing order: $shown", shown == programmes)
        assertTrue("dates row", tableau.binding.datesList.adapter!!.itemCount > 0)
        idleUntil("detail pane") { tableau.binding.epgTitle.text.toString() in programmes }
    }
}
