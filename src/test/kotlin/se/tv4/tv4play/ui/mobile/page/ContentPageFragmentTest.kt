package se.tv4.tv4play.ui.mobile.page

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The start page as the phone shell opens it: each panel's row lays out the panel's items from the
 * gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ContentPageFragmentTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun startPagePanelsShowTheirItems() {
        val page = StartPage.open()

        // The popular row holds its five titles and lays out their cards.
        val popular = StartPage.row(page, "Popular now")
        assertEquals(5, popular.adapter!!.itemCount)
        assertTrue(popular.height > 0)
        assertTrue((0 until popular.childCount).all { popular.getChildAt(it).height > 0 })
        // So does every other item row shown with items.
        val rows = StartPage.all(page.requireView(), RecyclerView::class.java).filter { it.id == R.id.items }
        assertTrue(rows.size > 1)
        rows.filter { (it.adapter?.itemCount ?: 0) > 0 }.forEach { assertTrue(it.height > 0) }
    }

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

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
