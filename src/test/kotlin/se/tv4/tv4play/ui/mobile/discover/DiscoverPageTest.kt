package se.tv4.tv4play.ui.mobile.discover

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.discover.entry.DiscoverEntryFragment
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The categories tab of the phone shell: the discover entry lists the category pages from the
 * gateway, and the Sport category opens the sport page.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverPageTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun categoriesTabListsTheCategoryPages() {
        PhoneScreens.startup()
        StartPage.bindReno()
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.discover_entry).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        PhoneScreens.idleUntil("the discover_entry tab") { host.childFragmentManager.primaryNavigationFragment is DiscoverEntryFragment }
        val entry = host.childFragmentManager.primaryNavigationFragment as DiscoverEntryFragment
        PhoneScreens.idleUntil("the category pages", onTimeout = { PhoneScreens.texts(entry.requireView()).toString() }) {
            PhoneScreens.texts(entry.requireView()).containsAll(listOf("Sport", "A to Z"))
        }

        StartPage.tap(PhoneScreens.findText(entry.requireView(), "Sport")!!)
        assertEquals(R.id.sports_page, activity.navController.currentDestination?.id)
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
