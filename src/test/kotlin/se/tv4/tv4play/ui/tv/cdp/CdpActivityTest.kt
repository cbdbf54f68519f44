package se.tv4.tv4play.ui.tv.cdp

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
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

/**
 * The TV program page of a series, started with the intent a hub card builds (CdpLauncher on a TV), under the
 * app's own graph and the stand-in servers: it lists the series and opens its episodes and the
 * similar titles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class CdpActivityTest {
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

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Brings the side-content button showing [text] on screen and presses it, as the D-pad centre key does on the focused row. */
    private fun press(page: CdpActivity, text: String) {
        val list = page.binding.sideContent
        val position = list.sideContentAdapter.currentList.indexOfFirst { (it as? SideContentItem.SideContentItemButton)?.text == text }
        assertTrue("no $text button", position >= 0)
        list.scrollToPosition(position)
        idle()
        var view = findText(list, text) ?: throw AssertionError("$text not shown")
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    private var shown: View? = null
    private fun lastTexts() = shown?.let { texts(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what: " + lastTexts())
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun seriesPageOpensItsEpisodesAndSimilarTitles() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val intent = CdpLauncher.createIntent(app, CdpLauncher.LaunchParams("series-valley"))
        assertEquals(CdpActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(CdpActivity::class.java, intent).setup().get()
        shown = page.binding.root
        val moreEpisodes = page.getString(R.string.general__more_episodes)
        val similarTitles = page.getString(R.string.program_page__similar_titles)
        idleUntil("program page") { texts(page.binding.root).containsAll(listOf("2 seasons", "A small-town detective and a cold case.", moreEpisodes)) }

        press(page, moreEpisodes)
        val episodesIntent = shadowOf(page).nextStartedActivity
        assertEquals(CdpMoreEpisodesActivity::class.java.name, episodesIntent.component!!.className)
        val episodes = Robolectric.buildActivity(CdpMoreEpisodesActivity::class.java, episodesIntent).setup().get()
        idleUntil("episodes of season 1") {
            texts(episodes.binding.root).let { it.containsAll(listOf("Season 1", "Season 2")) && it.any { t -> "The Letter" in t } && it.any { t -> "Fog" in t } }
        }

        press(page, similarTitles)
        val similarIntent = shadowOf(page).nextStartedActivity
        assertEquals(CdpSimilarTitlesActivity::class.java.name, similarIntent.component!!.className)
        val similar = Robolectric.buildActivity(CdpSimilarTitlesActivity::class.java, similarIntent).setup().get()
        val list = similar.findViewById<RecyclerView>(R.id.similar_titles_list)
        idleUntil("similar titles") { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(texts(similar.binding.root).toString(), texts(similar.binding.root).any { it != "Valley Nights" && it.isNotBlank() })
    }
}
