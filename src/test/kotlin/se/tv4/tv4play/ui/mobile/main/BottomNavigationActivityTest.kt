package se.tv4.tv4play.ui.mobile.main

import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The phone shell as the splash opens it, under the app's own Application and Koin modules: it
 * shows its bottom menu and starts on the start page (whose panels are ContentPageFragmentTest's path).
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun opensOnTheStartPageWithItsBottomMenu() {
        val activity = StartPage.open().requireActivity() as BottomNavigationActivity

        val menu = activity.binding.bottomNavView.menu
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        assertEquals(listOf(R.id.start, R.id.news, R.id.channels_page, R.id.sports_page, R.id.discover_entry), shown)
        assertEquals(R.id.start, activity.navController.currentDestination?.id)
        // Nothing loads over the loaded page: the shell's spinner is hidden.
        assertFalse(activity.binding.progressLayout.backgroundView.isShown)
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
