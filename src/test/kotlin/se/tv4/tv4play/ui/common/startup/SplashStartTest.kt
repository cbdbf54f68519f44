package se.tv4.tv4play.ui.common.startup

import android.view.View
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
import se.tv4.tv4play.app.MtvApplication

/** The start as the launcher does it: the manifest's launcher activity under the app's own Application shows the splash. */
@RunWith(RobolectricTestRunner::class)
class SplashStartTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherOpensSplashUnderTheApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MtvApplication)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash_logo).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash_background).visibility)
    }
}
