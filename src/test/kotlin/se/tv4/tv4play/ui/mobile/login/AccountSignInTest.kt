package se.tv4.tv4play.ui.mobile.login

import android.app.Activity
import org.junit.After
import org.junit.AfterClass
import android.view.View
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import se.tv4.tv4play.ui.mobile.myaccount.settings.SettingsMenuFragment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * Signing in on the phone's account web host (account stand-in) sets the user and closes the screen with OK;
 * signing out from the settings sheet ends the session and goes back to the start page.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSignInTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun signingInOnTheAccountPageSetsTheUser() {
        PhoneScreens.startup()
        PhoneScreens.register("viewer@example.com")
        val activity = PhoneScreens.signIn("viewer@example.com")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("viewer@example.com", PhoneScreens.userStore().getUser().username)
    }

    @Test
    fun signingOutFromTheSettingsSheetEndsTheSession() {
        PhoneScreens.startup()
        PhoneScreens.register("leaver@example.com")
        PhoneScreens.signIn("leaver@example.com")
        // The settings sheet goes back to the start page through the phone shell's navigation host.
        val activity = PhoneScreens.host()
        val shell = FragmentContainerView(activity).apply { id = R.id.nav_host_fragment }
        activity.setContentView(shell)
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.nav_host_fragment, NavHostFragment.create(R.xml.mobile_navigation)).commitNow()
        val sheet = SettingsMenuFragment()
        sheet.show(activity.supportFragmentManager, "settings")
        PhoneScreens.idleUntil("the sign-out button") { sheet.view?.findViewById<View>(R.id.button_sign_out)?.isShown == true }

        sheet.requireView().findViewById<View>(R.id.button_sign_out).performClick()
        PhoneScreens.idleUntil("the sign-out") { !sheet.isAdded }
        assertFalse(PhoneScreens.userStore().getUser().isLoggedIn())
        assertEquals("You are now logged out", ShadowToast.getTextOfLatestToast())
    }
}
