package se.tv4.tv4play.ui.tv.navigation

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The TV hub as the start opens it, under the app's own graph and the stand-in servers: the menu lists its
 * sections and the start page fills its rows from the gateway.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvHubActivityTest {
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
    fun hubShowsItsMenuAndTheStartPageRows() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()

        val menu = hub.findViewById<View>(R.id.menu_list)
        idleUntil("menu") { texts(menu).containsAll(listOf("Search", "Home", "Categories", "Channels", "Sport", "Clips")) }
        val rows = hub.findViewById<RecyclerView>(R.id.carousel_main_list)
        idleUntil("start page row") { rows.childCount > 0 }
        assertTrue(rows.adapter!!.itemCount > 0)
        assertEquals(View.VISIBLE, rows.visibility)
    }
}
