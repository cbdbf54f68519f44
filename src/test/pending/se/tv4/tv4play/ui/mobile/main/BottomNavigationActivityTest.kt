package se.tv4.tv4play.ui.mobile.main

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.startup.InitializationProvider
import fi.welnevik.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment

/**
 * The phone shell as the splash opens it, under the app's own Application and Koin modules: it
 * shows its bottom menu and starts on the start page (a content page loaded from the gateway
 * stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun opensOnTheStartPageWithItsBottomMenu() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")

        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.binding.bottomNavView.menu.size() > 0)
        assertEquals(R.id.start, activity.navController.currentDestination?.id)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is ContentPageFragment)
    }
}
