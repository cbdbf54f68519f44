package se.tv4.tv4play.ui.mobile.discover

import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.discover.entry.DiscoverEntryFragment
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The categories tab of the phone shell: the discover entry lists the category pages from the
 * gateway, and the Sport category opens the sport page.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverPageTest : StandInServersTest() {
    @Test
    fun categoriesTabListsTheCategoryPages() {
        val (activity, entry) = StartPage.openTab(R.id.discover_entry, DiscoverEntryFragment::class.java)
        PhoneScreens.idleUntil("the category pages", onTimeout = { PhoneScreens.texts(entry.requireView()).toString() }) {
            PhoneScreens.texts(entry.requireView()).containsAll(listOf("Sport", "A to Z"))
        }

        StartPage.tap(PhoneScreens.findText(entry.requireView(), "Sport")!!)
        assertEquals(R.id.sports_page, activity.navController.currentDestination?.id)
    }
}
