package se.tv4.tv4play.ui.mobile.page

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.channels.ChannelMoreInfoFragmentTablet
import se.tv4.tv4play.ui.mobile.live.views.LivePanelRecycler
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity

/**
 * The start page as the phone shell opens it: each panel's row lays out the panel's items from the
 * gateway stand-in, inside the screen, down to the last panel, whose category buttons open their pages.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPageFragmentTest : StandInServersTest() {
    @Test
    fun startPagePanelsShowTheirItems() {
        val page = StartPage.open()

        // The popular row holds its five titles and lays out their cards.
        val popular = StartPage.row(page, "Popular now")
        assertEquals(5, popular.adapter!!.itemCount)
        assertTrue(popular.height > 0)
        assertTrue((0 until popular.childCount).all { popular.getChildAt(it).height > 0 })
        // Rows, titles and "Show all" stand inside the screen.
        val screen = page.requireView().width
        assertTrue(left(PhoneScreens.findText(page.requireView(), "Popular now")!!) >= 0)
        val showAll = PhoneScreens.findText(page.requireView(), page.getString(R.string.general__show_all))!!
        assertTrue(left(showAll) + showAll.width <= screen)
        // So does every other item row with items, each laid out as the page scrolls to it.
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val rows = cells(list).flatMap { cell ->
            StartPage.all(cell, RecyclerView::class.java).filter { it.id == R.id.items }
                .onEach { assertTrue(left(it) >= 0 && ((it.adapter?.itemCount ?: 0) == 0 || it.height > 0)) }
        }
        assertTrue(rows.count() > 1)
    }

    @Test
    fun startPageScrollsDownToItsCategoriesAndOneOpensItsPage() {
        val page = StartPage.open()
        // The single panel ("Premiere") draws its cell, and the pages panel below it is reached.
        val texts = StartPage.scrolledTexts(page.requireView().findViewById(R.id.recycler_view))
        assertTrue(texts.toString(), texts.containsAll(listOf("Premiere", "Tonight")))
        assertTrue(texts.toString(), texts.lastIndexOf("News") > texts.indexOf("Premiere"))
        // Its category button "Sport" opens the sport page.
        StartPage.tap(PhoneScreens.findText(page.requireView(), "Sport")!!)
        PhoneScreens.idleUntil("the sport page") {
            val shown = StartPage.shown(page.requireActivity() as BottomNavigationActivity)
            shown is ContentPageFragment && shown !== page && shown.view?.let { PhoneScreens.findText(it, "Upcoming sport") } != null
        }
    }

    @Test
    fun startPageDrawsLiveCardsChannelLogosAndTheUpgradeCell() {
        val page = StartPage.open()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A live card's cover shows its image and title (the live panel's cards load after the page's rows).
        PhoneScreens.idleUntil("the live panel's cards") {
            (StartPage.all(page.requireView(), LivePanelRecycler::class.java).singleOrNull()?.adapter?.itemCount ?: 0) > 1
        }
        val live = StartPage.all(page.requireView(), LivePanelRecycler::class.java).single()
        // The channel's card plays the channel's live preview in its player container; a tap opens the channel.
        val channel = StartPage.item(live, 0)
        PhoneScreens.idleUntil("the channel's live preview") { channel.findViewById<ViewGroup>(R.id.player_container).childCount > 0 }
        StartPage.tap(channel.findViewById(R.id.click_area))
        assertEquals("channel-one", shadowOf(page.requireActivity()).nextStartedActivity.getStringExtra("se.tv4.tv4play.asset"))
        val card = StartPage.item(live, 1)
        val cover = card.findViewById<View>(R.id.cover_layout)
        assertTrue(cover.isShown && cover.height > 0)
        assertTrue(cover.findViewById<View>(R.id.preview_image).run { isShown && height > 0 })
        assertTrue(cover.findViewById<TextView>(R.id.title_text).run { isShown && height > 0 && text == "City Cup Final" })
        // Channel logos keep a logo's size, and the upgrade cell says what it offers.
        val channels = cells(list).first { it.findViewById<View>(R.id.upsell_text) != null }
        val logos = StartPage.all(channels, View::class.java).filter { it.id == R.id.channel_logo }
        assertTrue(logos.isNotEmpty() && logos.all { it.height in 1..64 })
        val upsell = channels.findViewById<TextView>(R.id.upsell_text)
        assertTrue(upsell.isShown && upsell.text.isNotBlank() && upsell.height > 0)
    }

    /** On a tablet (sw600dp) the start page takes its tablet branch: a channel programme's details open in the tablet dialog. */
    @Test
    @Config(qualifiers = "w600dp-h960dp-port-mdpi")
    fun tabletStartPageOpensAProgrammesDetailsInTheTabletDialog() {
        val page = StartPage.open()
        StartPage.tap(page.requireView().findViewById(R.id.more_info_icon))
        PhoneScreens.idleUntil("the tablet dialog with the programme") {
            PhoneScreens.fragments(page.parentFragmentManager).filterIsInstance<ChannelMoreInfoFragmentTablet>()
                .any { it.view?.let { view -> "Morning News" in PhoneScreens.texts(view) } == true }
        }
    }

    /** The page's cells, each as [list] scrolls to it. */
    private fun cells(list: RecyclerView): Sequence<View> = (0 until list.adapter!!.itemCount).asSequence().mapNotNull {
        list.scrollToPosition(it)
        PhoneScreens.settle(20)
        list.findViewHolderForAdapterPosition(it)?.itemView
    }

    private fun left(view: View): Int = IntArray(2).also { view.getLocationOnScreen(it) }[0]

    @Test
    fun newsTabShowsTheNewsPage() {
        val start = StartPage.open()
        val activity = start.requireActivity() as androidx.fragment.app.FragmentActivity
        activity.findViewById<View>(R.id.news).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The news tab opens the page "news", whose clips panel lists the stand-in's clips.
        PhoneScreens.idleUntil("the news page's clips") {
            val page = host.childFragmentManager.primaryNavigationFragment
            page is ContentPageFragment && page !== start && page.view?.let { PhoneScreens.findText(it, "Making The Quiet Harbour") } != null
        }
    }
}
