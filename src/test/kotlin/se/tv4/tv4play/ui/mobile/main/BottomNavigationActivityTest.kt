package se.tv4.tv4play.ui.mobile.main

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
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
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The phone shell as the splash opens it, under the app's own Application and Koin modules: it
 * shows its bottom menu and starts on the start page, whose panels are loaded from the gateway
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun opensOnTheStartPageWithItsBottomMenuAndPanels() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // What the platform does when the shell binds the RENO service.
        val reno = Intent(app, RenoService::class.java)
        val binder = Robolectric.buildService(RenoService::class.java, reno).create().get().onBind(reno)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reno, ComponentName(app, RenoService::class.java), binder)

        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()

        assertTrue(activity.binding.bottomNavView.menu.size() > 0)
        assertEquals(R.id.start, activity.navController.currentDestination?.id)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val page = host.childFragmentManager.primaryNavigationFragment as ContentPageFragment
        // The page loads on a background dispatcher: poll the main thread until its panels show.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && page.contentsAdapter.itemCount == 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.contentsAdapter.itemCount > 0)
        assertTrue(texts(page.requireView()).any { it.isNotEmpty() })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }
}
