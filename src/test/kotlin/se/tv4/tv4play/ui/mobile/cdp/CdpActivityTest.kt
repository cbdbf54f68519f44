package se.tv4.tv4play.ui.mobile.cdp

import android.graphics.Rect
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpSeasonSelectorFragment
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * A program tapped on the start page opens its program page: header, season and that season's
 * episodes; picking another season in the season selector lists that season's episodes. A similar title opens its own
 * program page. A movie's trailer button plays its trailer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi") // the phone the start command shows
class CdpActivityTest : StandInServersTest() {
    @Test
    fun programPageShowsSeasonsAndEpisodesAndSwitchesSeason() {
        val page = StartPage.open()
        // The second card of the popular row is the series.
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))

        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        // idleUntil idles the main looper 100 ms per round and fails after its default 20 seconds,
        // with the list's visible texts in the message.
        PhoneScreens.idleUntil("the program page", onTimeout = { PhoneScreens.texts(list).toString() }) {
            PhoneScreens.texts(list).containsAll(listOf("Valley Nights", "Season 1"))
        }
        // The header lays its parts out apart (the title above the Play button, the trailer button beside it), and
        // every row starts and ends inside the screen.
        val header = list.getChildAt(0)
        val title = screen(header.findViewById(R.id.title))
        val play = screen(header.findViewById(R.id.play_button))
        // Both rectangles are on-screen positions, so a title whose bottom edge touches the Play
        // button's top edge still passes.
        assertTrue("$title over $play", title.bottom <= play.top)
        assertFalse(Rect.intersects(play, screen(header.findViewById(R.id.play_trailer_button))))
        (0 until list.childCount).map { screen(list.getChildAt(it)) }.forEach { assertTrue("$it", it.left >= 0 && it.right <= list.width) }
        // texts only walks the rows the RecyclerView has bound, so the episodes further down are
        // read with StartPage.scrolledTexts instead.
        assertTrue(StartPage.scrolledTexts(list).containsAll(listOf("The Letter", "Old Roads", "Fog")))

        // The season row must be bound again before findText can reach it, and the settle lets the
        // scroll's layout run first.
        list.scrollToPosition(0)
        PhoneScreens.settle(100)
        StartPage.tap(PhoneScreens.findText(list, "Season 1")!!)
        // single() fails the test unless exactly one selector fragment is found, nested fragments
        // included.
        val selector = PhoneScreens.fragments(cdp.supportFragmentManager).filterIsInstance<CdpSeasonSelectorFragment>().single()
        StartPage.tap(PhoneScreens.findText(selector.requireView(), "Season 2")!!)

        // The second season loads asynchronously, so its label is awaited before the episodes are
        // read.
        PhoneScreens.idleUntil("the second season", onTimeout = { PhoneScreens.texts(list).toString() }) {
            PhoneScreens.texts(list).contains("Season 2")
        }
        val episodes = StartPage.scrolledTexts(list)
        assertTrue(episodes.containsAll(listOf("Return", "The Mill")))
        // The first season's episode being gone shows that the list was replaced rather than
        // extended.
        assertFalse(episodes.contains("The Letter"))
    }

    @Test
    fun sortButtonReversesTheEpisodes() {
        val page = StartPage.open()
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))
        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("the episodes") { StartPage.scrolledTexts(list).containsAll(listOf("The Letter", "Fog")) }
        val ascending = StartPage.scrolledTexts(list).let { it.indexOf("The Letter") < it.indexOf("Fog") }

        list.scrollToPosition(0)
        PhoneScreens.settle(100)
        list.findViewById<View>(R.id.sort_button).performClick()
        PhoneScreens.idleUntil("the other order", onTimeout = { StartPage.scrolledTexts(list).toString() }) {
            // Both titles must be listed and their order must differ from the recorded one: if
            // "The Letter" came first, this waits until "Fog" precedes it.
            StartPage.scrolledTexts(list).let { it.containsAll(listOf("The Letter", "Fog")) && (it.indexOf("The Letter") < it.indexOf("Fog")) != ascending }
        }
    }

    @Test
    fun seasonPickedJustBeforeGoingToTheBackgroundDoesNotCrash() {
        val page = StartPage.open()
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))
        // The activity is built here rather than through StartPage.next so that the controller
        // stays available to drive its lifecycle.
        val controller = Robolectric.buildActivity(CdpActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity).setup()
        val cdp = controller.get()
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("the program page") { PhoneScreens.texts(list).contains("Season 1") }
        StartPage.tap(PhoneScreens.findText(list, "Season 1")!!)
        val selector = PhoneScreens.fragments(cdp.supportFragmentManager).filterIsInstance<CdpSeasonSelectorFragment>().single()
        StartPage.tap(PhoneScreens.findText(selector.requireView(), "Season 2")!!)

        // The app goes to the background before the selector's delayed close runs.
        controller.pause().stop()
        // While the activity is stopped, the looper and background work run for a second, letting
        // the selector's delayed close run in the background.
        PhoneScreens.settle(1000)
        controller.start().resume()
        // After coming back, no selector fragment may be left anywhere in the fragment tree.
        assertTrue(PhoneScreens.fragments(cdp.supportFragmentManager).none { it is CdpSeasonSelectorFragment })
    }

    @Test
    fun similarTitleOpensItsProgramPage() {
        val page = StartPage.open()
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))
        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("the program page's tabs") { PhoneScreens.findText(list, "Similar titles") != null }

        StartPage.tap(PhoneScreens.findText(list, "Similar titles")!!)
        // The lambda re-reads the list on each call, so cards bound later are seen. The first
        // R.id.image view is dropped and the rest are taken as the similar-title cards.
        val cards = { StartPage.all(list, ImageView::class.java).filter { it.id == R.id.image }.drop(1) }
        PhoneScreens.idleUntil("the similar titles") { cards().isNotEmpty() }
        // Kitchen Duel is a series like any other, not news: its program page opens.
        StartPage.tap(cards().first())
        val similar = StartPage.next(cdp, CdpActivity::class.java)
        val similarList = similar.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("Kitchen Duel's page", onTimeout = { PhoneScreens.texts(similarList).toString() }) {
            PhoneScreens.texts(similarList).contains("Kitchen Duel")
        }
    }

    @Test
    fun movieTrailerButtonPlaysTheTrailer() {
        val page = StartPage.open()
        // The first card of the popular row is the movie, which has a trailer.
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 0))
        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        // The button may not be bound yet, so a null lookup counts as not shown. isShown also
        // needs every ancestor to be visible.
        PhoneScreens.idleUntil("the trailer button") { list.findViewById<View>(R.id.play_trailer_button)?.isShown == true }

        list.findViewById<View>(R.id.play_trailer_button).performClick()
        val trailer = StartPage.next(cdp, TrailerPlayerActivity::class.java)
        // The trailer's address plays: the player's clock runs.
        PhoneScreens.idleUntil("the trailer playing", onTimeout = { PhoneScreens.composeTexts(trailer.window.decorView).toString() }) {
            // The whole text must be between 00:01 and 00:09, so a clock still at 00:00 does not
            // count as playing.
            PhoneScreens.composeTexts(trailer.window.decorView).any { it.matches(Regex("00:0[1-9]")) }
        }
        assertFalse(trailer.isFinishing)
    }

    /** Where [view] stands on the screen. */
    private fun screen(view: View): Rect {
        // getLocationOnScreen fills the left and top in pixels. For example, (0, 120) with a size
        // of 411 by 48 gives Rect(0, 120, 411, 168).
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }
}
