package se.tv4.tv4play.ui.mobile.cdp

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpSeasonSelectorFragment
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * A program tapped on the start page opens its program page: header, season and that season's
 * episodes; picking another season in the season selector lists that season's episodes. A similar title opens its own
 * program page.
 */
@RunWith(RobolectricTestRunner::class)
class CdpActivityTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun programPageShowsSeasonsAndEpisodesAndSwitchesSeason() {
        val page = StartPage.open()
        // The second card of the popular row is the series.
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))

        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("the program page", onTimeout = { PhoneScreens.texts(list).toString() }) {
            PhoneScreens.texts(list).containsAll(listOf("Valley Nights", "Season 1"))
        }
        assertTrue(StartPage.scrolledTexts(list).containsAll(listOf("The Letter", "Old Roads", "Fog")))

        list.scrollToPosition(0)
        PhoneScreens.settle(100)
        StartPage.tap(PhoneScreens.findText(list, "Season 1")!!)
        val selector = fragments(cdp.supportFragmentManager).filterIsInstance<CdpSeasonSelectorFragment>().single()
        StartPage.tap(PhoneScreens.findText(selector.requireView(), "Season 2")!!)

        PhoneScreens.idleUntil("the second season", onTimeout = { PhoneScreens.texts(list).toString() }) {
            PhoneScreens.texts(list).contains("Season 2")
        }
        val episodes = StartPage.scrolledTexts(list)
        assertTrue(episodes.containsAll(listOf("Return", "The Mill")))
        assertFalse(episodes.contains("The Letter"))
    }

    @Test
    fun similarTitleOpensItsProgramPage() {
        val page = StartPage.open()
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 1))
        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val list = cdp.findViewById<RecyclerView>(R.id.recycler_view)
        PhoneScreens.idleUntil("the program page's tabs") { PhoneScreens.findText(list, "Similar titles") != null }

        StartPage.tap(PhoneScreens.findText(list, "Similar titles")!!)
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

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
