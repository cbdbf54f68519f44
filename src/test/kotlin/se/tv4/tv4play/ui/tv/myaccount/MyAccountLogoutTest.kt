package se.tv4.tv4play.ui.tv.myaccount

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter

/**
 * Log out on the TV's My account by D-pad keys, under the app's graph and the stand-ins: the hub's menu, which showed
 * the signed-in profile, shows My account again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MyAccountLogoutTest : StandInServersTest() {
    @Test
    fun logOutTakesTheProfileOffTheHubMenu() {
        PhoneScreens.startup()
        PhoneScreens.television()
        // Signed in with the Main profile picked, as the profile lobby leaves it.
        PhoneScreens.signInWithSession("leaving@example.com")
        val profiles = GlobalContext.get().get<ProfilesViewModel>()
        profiles.openProfileListOrAutomaticSelect(false)
        idleUntil("the profiles") { profiles.stateLiveData.value is SelectProfileState.ShowProfileList }
        val main = (profiles.stateLiveData.value as SelectProfileState.ShowProfileList).profiles.single { it.name == "Main" }
        profiles.selectProfile(ProfileListAdapter.ProfileItem.ProfileOption(main), false, false)
        idleUntil("the profile's session") { profiles.stateLiveData.value == SelectProfileState.NavigateToStartPage }

        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()
        val profileItem = hub.findViewById<View>(R.id.profile_info_container)
        idleUntil("the profile on the menu and the start page") {
            profileItem.isShown && hub.findViewById<RecyclerView>(R.id.carousel_main_list)?.let { it.childCount > 0 } == true
        }
        assertEquals("Main", hub.findViewById<TextView>(R.id.profile_name).text.toString())

        // My list (the profile's item, below the menu's pages) leads up to My account, whose account tab logs out.
        val window = hub.window.decorView
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_LEFT)
        repeat(6) { PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_DOWN) }
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        idleUntil("my list") { hub.findViewById<View>(R.id.open_my_account_button)?.isShown == true }
        // Up over the Programs/Clips tabs and Change profile to Open my account, the top row.
        repeat(3) { PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_UP) }
        assertEquals(R.id.open_my_account_button, window.findFocus()?.id)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        idleUntil("the account") { hub.findViewById<View>(R.id.login_button)?.isShown == true }
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(R.id.login_button, window.findFocus()?.id)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil("my account on the menu") { hub.findViewById<View>(R.id.my_account_container).isShown }
        assertFalse(profileItem.isShown)

        // BACK returns to My list, which now offers the signed-out viewer its login button.
        PhoneScreens.key(window, KeyEvent.KEYCODE_BACK)
        idleUntil("my list's login button") { hub.findViewById<View>(R.id.open_login_button)?.isShown == true }
    }
}
