package se.tv4.tv4play.ui.tv.cdp

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import se.tv4.tv4play.ui.tv.login.HubLoginActivity
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import java.time.Duration

/**
 * The TV program page of a series, opened as a card of the hub's start page opens it (D-pad RIGHT to the card,
 * CENTER), under the app's own graph and the stand-in servers: it lists the series and opens its episodes and
 * the similar titles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class CdpActivityTest : StandInServersTest() {
    /** Brings the side-content button showing [text] on screen and presses it, as the D-pad centre key does on the focused row. */
    private fun press(page: CdpActivity, text: String) {
        val list = page.binding.sideContent
        val position = list.sideContentAdapter.currentList.indexOfFirst { (it as? SideContentItem.SideContentItemButton)?.text == text }
        assertTrue("no $text button", position >= 0)
        list.scrollToPosition(position)
        idle()
        var view: View = findText(list, text) ?: throw AssertionError("$text not shown")
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /** A D-pad key on a screen, as a TV delivers it: the activity's dispatch first, then the view root's focus move. */
    private fun key(hub: Activity, code: Int, direction: Int? = null) {
        val handled = hub.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        hub.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        if (!handled && direction != null) {
            val focused = hub.window.decorView.findFocus()
            focused?.focusSearch(direction)?.takeIf { it != focused }?.requestFocus(direction)
        }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Valley Nights' program page, opened from its card on the hub's start page (D-pad RIGHT, CENTER). */
    private fun openSeriesPage(): ActivityController<CdpActivity> {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.startup()
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

        // The start page's first row is "Popular now": The Quiet Harbour, then Valley Nights.
        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()
        idleUntil("start page row") { hub.findViewById<RecyclerView>(R.id.carousel_main_list)?.let { it.childCount > 0 } == true }
        key(hub, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT)
        idleUntil("the Valley Nights card's header") { texts(hub.window.decorView).contains("Valley Nights") }
        key(hub, KeyEvent.KEYCODE_DPAD_CENTER)
        val intent = shadowOf(hub).nextStartedActivity
        assertEquals(CdpActivity::class.java.name, intent.component!!.className)
        assertEquals("series-valley", intent.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG)?.programAssetId)

        val controller = Robolectric.buildActivity(CdpActivity::class.java, intent).setup()
        val page = controller.get()
        idleUntil("program page", onTimeout = { texts(page.binding.root).toString() }) {
            texts(page.binding.root).contains(page.getString(R.string.general__more_episodes))
        }
        return controller
    }

    /** The series' more-episodes screen, opened from its program page. */
    private fun openMoreEpisodes(page: CdpActivity): CdpMoreEpisodesActivity {
        press(page, page.getString(R.string.general__more_episodes))
        val episodesIntent = shadowOf(page).nextStartedActivity
        assertEquals(CdpMoreEpisodesActivity::class.java.name, episodesIntent.component!!.className)
        return Robolectric.buildActivity(CdpMoreEpisodesActivity::class.java, episodesIntent).setup().get()
    }

    @Test
    fun seriesPageOpensItsEpisodesAndSimilarTitles() {
        val page = openSeriesPage().get()
        val moreEpisodes = page.getString(R.string.general__more_episodes)
        val similarTitles = page.getString(R.string.program_page__similar_titles)
        idleUntil("program page", onTimeout = { texts(page.binding.root).toString() }) {
            texts(page.binding.root).containsAll(listOf("2 seasons", "A small-town detective and a cold case.", moreEpisodes))
        }

        val episodes = openMoreEpisodes(page)
        idleUntil("episodes of season 1", onTimeout = { texts(episodes.binding.root).toString() }) {
            // Each season's tab tells its number of episodes.
            texts(episodes.binding.root).let { it.containsAll(listOf("Season 1", "Season 2", "2 episodes")) && it.any { t -> "The Letter" in t } && it.any { t -> "Fog" in t } }
        }

        press(page, similarTitles)
        val similarIntent = shadowOf(page).nextStartedActivity
        assertEquals(CdpSimilarTitlesActivity::class.java.name, similarIntent.component!!.className)
        val similar = Robolectric.buildActivity(CdpSimilarTitlesActivity::class.java, similarIntent).setup().get()
        val list = similar.findViewById<RecyclerView>(R.id.similar_titles_list)
        idleUntil("similar titles") { (list.adapter?.itemCount ?: 0) > 0 }
        // Recommended with the series: the stand-in's other series, Kitchen Duel (a Plus title), the row's one card.
        assertEquals(listOf("series-kitchen"), (similar.viewModel.state.value as CdpSimilarTitlesViewModel.State.ShowContent).similarTitles.map { it.id })
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("Included in Plus"), texts(list))
    }

    @Test
    fun moreEpisodesMovesToTheSecondSeasonAndOntoItsEpisodes() {
        val episodes = openMoreEpisodes(openSeriesPage().get())
        idleUntil("episodes of season 1", onTimeout = { texts(episodes.binding.root).toString() }) {
            texts(episodes.binding.root).any { "The Letter" in it }
        }
        var tab: View = findText(episodes.binding.seasonsList, "Season 1")!!
        while (tab.id != R.id.cell_side_content_tab) tab = tab.parent as View
        tab.requestFocus()
        idle()

        key(episodes, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        val focused = episodes.window.decorView.findFocus()
        assertEquals(R.id.cell_side_content_tab, focused?.id)
        assertTrue(texts(focused!!).contains("Season 2"))
        idleUntil("episodes of season 2", onTimeout = { texts(episodes.binding.root).toString() }) {
            texts(episodes.binding.root).any { "The Mill" in it }
        }

        key(episodes, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT)
        assertTrue("an episode has the focus", episodes.binding.episodesList.hasFocus())
    }

    @Test
    fun backingOutOfTheLoginPlaysNothing() {
        val controller = openSeriesPage()
        val page = controller.get()
        // Watch, as a signed-out viewer: the login opens.
        val watch: View = page.binding.sideContent.findViewById(R.id.play_button_root)
        watch.performClick()
        idle()
        assertEquals(HubLoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        // Back out of the login, still signed out: the page comes back and nothing plays.
        controller.pause().stop().restart().start().resume()
        PhoneScreens.settle(1000)
        val started = generateSequence { shadowOf(page).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue("started: $started", TvPlayerActivity::class.java.name !in started)
    }
}
