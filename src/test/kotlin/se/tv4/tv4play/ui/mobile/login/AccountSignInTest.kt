package se.tv4.tv4play.ui.mobile.login

import android.app.Activity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity
import android.view.View
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import se.tv4.tv4play.ui.mobile.myaccount.settings.SettingsMenuFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * Signing in on the phone's account web host (account stand-in) sets the user and closes the screen with OK, and
 * an error the page reports shows the error dialog; signing out (or out on all devices, after the sheet asks) from
 * the settings sheet ends the session, and signing in again at once switches the new session to the chosen profile.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSignInTest : StandInServersTest() {
    @Test
    fun signingInOnTheAccountPageSetsTheUser() {
        PhoneScreens.startup()
        PhoneScreens.register("viewer@example.com")
        val activity = PhoneScreens.signIn("viewer@example.com")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("viewer@example.com", PhoneScreens.userStore().getUser().username)
    }

    /** Opens the settings sheet over the phone shell's navigation host, through which it goes back to the start page. */
    private fun settingsSheet(): SettingsMenuFragment {
        val activity = PhoneScreens.host()
        val shell = FragmentContainerView(activity).apply { id = R.id.nav_host_fragment }
        activity.setContentView(shell)
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.nav_host_fragment, NavHostFragment.create(R.xml.mobile_navigation)).commitNow()
        val sheet = SettingsMenuFragment()
        sheet.show(activity.supportFragmentManager, "settings")
        PhoneScreens.idleUntil("the sign-out button") { sheet.view?.findViewById<View>(R.id.button_sign_out)?.isShown == true }
        return sheet
    }

    @Test
    fun signingOutFromTheSettingsSheetEndsTheSession() {
        PhoneScreens.startup()
        PhoneScreens.register("leaver@example.com")
        PhoneScreens.signIn("leaver@example.com")
        val sheet = settingsSheet()

        sheet.requireView().findViewById<View>(R.id.button_sign_out).performClick()
        PhoneScreens.idleUntil("the sign-out") { !sheet.isAdded }
        assertFalse(PhoneScreens.userStore().getUser().isNotEmpty())
        assertEquals("You are now logged out", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signingOutOnAllDevicesAsksFirstThenEndsTheSession() {
        PhoneScreens.startup()
        PhoneScreens.register("everywhere@example.com")
        PhoneScreens.signIn("everywhere@example.com")
        val sheet = settingsSheet()

        sheet.requireView().findViewById<View>(R.id.button_sign_out_all).performClick()
        var question: View? = null
        PhoneScreens.idleUntil("the question") {
            question = PhoneScreens.windows().firstOrNull { PhoneScreens.findText(it, "Log out on all devices?") != null }
            question != null
        }
        PhoneScreens.findText(question!!, "Yes, log out")!!.performClick()
        PhoneScreens.idleUntil("the sign-out") { !PhoneScreens.userStore().getUser().isNotEmpty() }
    }

    @Test
    fun signingInAgainRightAfterSigningOutSwitchesToTheChosenProfile() {
        PhoneScreens.startup()
        PhoneScreens.register("again@example.com")
        val app = RuntimeEnvironment.getApplication()
        repeat(2) { round ->
            PhoneScreens.signIn("again@example.com")
            val picker = Robolectric.buildActivity(ManageProfilesActivity::class.java, ManageProfilesActivity.createIntent(app, null)).setup().get()
            PhoneScreens.idleUntil("the profile Main") { PhoneScreens.findText(picker.window.decorView, "Main") != null }
            // The profile's cell takes the tap, as on the screen.
            generateSequence(PhoneScreens.findText(picker.window.decorView, "Main") as View?) { it.parent as? View }.first { it.isClickable }.performClick()
            PhoneScreens.idleUntil("the switch") { picker.isFinishing }
            // The session the second sign-in began is the one switched to the profile.
            assertNotNull("round $round", PhoneScreens.userStore().getUser().session.profileId)
            if (round == 0) {
                val sheet = settingsSheet()
                sheet.requireView().findViewById<View>(R.id.button_sign_out).performClick()
                PhoneScreens.idleUntil("the sign-out") { !sheet.isAdded }
            }
        }
    }

    @Test
    fun anErrorOnTheAccountPageShowsTheErrorDialog() {
        PhoneScreens.startup()
        val activity = Robolectric.buildActivity(AccountWebHostActivity::class.java, AccountWebHostActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        PhoneScreens.sendLoginPage(activity, "nobody@example.com", "wrong")
        PhoneScreens.idleUntil("the error dialog") { PhoneScreens.windows().any { PhoneScreens.findText(it, "Login failed. Please try again.") != null } }
        assertFalse(activity.isFinishing)
    }
}
