/*
 * Drives the TV login activity's first screen with clicks. A new activity shows the landing
 * fragment in its container, and its login button swaps in the options fragment. On another new
 * activity, the continue-without button finishes the activity with a cancelled result. After each
 * step idle() runs the main looper 100 ms ahead, so fragment transactions and posted work are done
 * before the container or result is checked.
 */
package se.tv4.tv4play.ui.tv.login

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment
import java.time.Duration

/**
 * TV login start under the app's own graph (its TrailerPlayer gets the app's player configuration): the welcome
 * screen comes first; "log in" moves on to the login options, and "continue without" closes the flow as not
 * logged in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class HubLoginActivityTest : StandInServersTest() {
    @Test
    fun loginGoesToTheOptionsAndContinuingWithoutCloses() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.startup()
        val login = Robolectric.buildActivity(HubLoginActivity::class.java).setup().get()
        idle()
        assertTrue(login.supportFragmentManager.findFragmentById(fi.welnevik.R.id.hub_login_container) is LoginLandingFragment)

        login.findViewById<android.view.View>(fi.welnevik.R.id.login_button).performClick()
        idle()
        assertTrue(login.supportFragmentManager.findFragmentById(fi.welnevik.R.id.hub_login_container) is LoginOptionsFragment)

        // A second activity, because the first now shows the options. A fresh one starts again at
        // the landing screen, where the continue-without button is pressed.
        val declined = Robolectric.buildActivity(HubLoginActivity::class.java).setup().get()
        idle()
        declined.findViewById<android.view.View>(fi.welnevik.R.id.continue_without_login_button).performClick()
        idle()
        assertTrue(declined.isFinishing)
        // A cancelled result, not OK, is what tells the caller that no login happened.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).resultCode)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
