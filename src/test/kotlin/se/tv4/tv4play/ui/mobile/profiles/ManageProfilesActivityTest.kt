/*
 * Drives the profile management activity through its real views: each test starts the app,
 * registers and signs in its own user address, opens the screen and waits until the add button
 * shows. The helpers build on each other: openNewProfileForm clicks add and waits for the name
 * field, add fills a name and a fixed birth year, saves and waits for the name in a cell, and edit
 * switches to edit mode and opens one profile's form. Cells are found by their visible name among
 * ten fixed view ids, and every wait goes through idleUntil, which lets queued work run until its
 * condition holds.
 */
package se.tv4.tv4play.ui.mobile.profiles

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * Managing profiles on the phone (user and account stand-ins, the app's graph): a profile is added (not without a
 * name: the form says so, on Save or the year field's keyboard action), renamed, deleted, and selected, which
 * switches the session to it and closes the screen. (Each of the last three adds its profile first.) A child is
 * added by tapping the form's Adult/Child toggle (the year field gives way), and its delete screen names it.
 */
@RunWith(RobolectricTestRunner::class)
class ManageProfilesActivityTest : StandInServersTest() {
    companion object {
        /**
         * The only views cell() searches; a profile shown in any other view is never found.
         */
        private val cells = listOf(R.id.profile0, R.id.profile1, R.id.profile2, R.id.profile3, R.id.profile4,
            R.id.profile5, R.id.profile6, R.id.profile7, R.id.profile8, R.id.profile9)
    }

    private fun open(user: String): ManageProfilesActivity {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java, ManageProfilesActivity.createIntent(app, null)).setup().get()
        // The button may not exist until the layout is inflated, so the null-safe check keeps the
        // wait from throwing early.
        idleUntil("the profiles") { activity.findViewById<View>(R.id.add_profile)?.isShown == true }
        return activity
    }

    /**
     * Returns the first shown cell whose name text equals name exactly, or null; callers use it
     * both to wait for a name to appear and to assert it is gone.
     */
    private fun ManageProfilesActivity.cell(name: String): View? = cells.map { findViewById<View>(it) }
        .firstOrNull { it != null && it.isShown && it.findViewById<TextView>(R.id.text_name)?.text?.toString() == name }

    private fun ManageProfilesActivity.openNewProfileForm() {
        findViewById<View>(R.id.add_profile).performClick()
        idleUntil("the new profile form") { findViewById<View>(R.id.input_edit_name)?.isShown == true }
    }

    private fun ManageProfilesActivity.add(name: String) {
        openNewProfileForm()
        findViewById<EditText>(R.id.input_edit_name).setText(name)
        // Every added profile gets the same year, so the name is the only thing that tells
        // profiles apart.
        findViewById<EditText>(R.id.input_edit_year_of_birth).setText("1990")
        findViewById<View>(R.id.button_save).performClick()
        idleUntil("$name in the list") { cell(name) != null }
    }

    private fun ManageProfilesActivity.edit(name: String) {
        // In edit mode a cell click opens that profile's form; in normal mode the same click
        // selects the profile, as the selection test shows.
        findViewById<View>(R.id.button_action).performClick()
        idleUntil("the edit mode") { cell(name) != null }
        cell(name)!!.performClick()
        idleUntil("the profile form") { findViewById<View>(R.id.input_edit_name)?.isShown == true }
    }

    @Test
    fun anEmptyNameIsRefusedWithAMessage() {
        val activity = open("nameless@example.com")
        activity.openNewProfileForm()
        // Only the year is filled and the name left empty, so the save can fail only on the name.
        activity.findViewById<EditText>(R.id.input_edit_year_of_birth).setText("1990")
        activity.findViewById<View>(R.id.button_save).performClick()
        idleUntil("the message") { PhoneScreens.findText(activity.window.decorView, "The profile name is not valid") != null }
        // The name field still showing means the form stayed open after the refused save.
        assert(activity.findViewById<View>(R.id.input_edit_name).isShown)
    }

    @Test
    fun theYearFieldsKeyboardActionWithAnEmptyNameShowsTheMessage() {
        val activity = open("keyboard@example.com")
        activity.openNewProfileForm()
        val year = activity.findViewById<EditText>(R.id.input_edit_year_of_birth)
        year.setText("1990")
        // Masking imeOptions with IME_MASK_ACTION gives the action id the field is set up with, so
        // this fires the same action as the keyboard's action key.
        year.onEditorAction(year.imeOptions and EditorInfo.IME_MASK_ACTION)
        idleUntil("the message") { PhoneScreens.findText(activity.window.decorView, "The profile name is not valid") != null }
    }

    @Test
    fun editsAProfile() {
        val activity = open("editor@example.com")
        activity.add("Mira")
        activity.edit("Mira")
        activity.findViewById<EditText>(R.id.input_edit_name).setText("Mirabel")
        activity.findViewById<View>(R.id.button_save).performClick()
        idleUntil("the new name") { activity.cell("Mirabel") != null }
    }

    @Test
    fun deletesAProfile() {
        val activity = open("remover@example.com")
        activity.add("Mira")
        activity.edit("Mira")
        activity.findViewById<View>(R.id.button_remove).performClick()
        idleUntil("the confirmation") { activity.findViewById<View>(R.id.remove_button)?.isShown == true }
        activity.findViewById<View>(R.id.remove_button).performClick()
        // Waiting for profile0 too means the list has been redrawn before Mira's absence counts; a
        // list not yet shown would also give a null cell.
        idleUntil("the list without Mira", onTimeout = { "screen shows ${PhoneScreens.texts(activity.window.decorView)}" }) { activity.findViewById<View>(R.id.profile0)?.isShown == true && activity.cell("Mira") == null }
        assertNull(activity.cell("Mira"))
    }

    @Test
    fun aChildAddedByTheToggleIsNamedOnItsDeleteScreen() {
        val activity = open("parent@example.com")
        activity.openNewProfileForm()
        activity.findViewById<EditText>(R.id.input_edit_name).setText("Kid")
        // The toggle is found by its label; after it the year field is hidden and Save must be
        // enabled without any year.
        StartPage.tap(PhoneScreens.findText(activity.window.decorView, "Child")!!)
        assertFalse(activity.findViewById<View>(R.id.input_layout_year_of_birth).isShown)
        assert(activity.findViewById<View>(R.id.button_save).isEnabled)
        StartPage.tap(activity.findViewById(R.id.button_save))
        idleUntil("Kid in the list") { activity.cell("Kid") != null }
        activity.edit("Kid")
        StartPage.tap(PhoneScreens.findText(activity.window.decorView, "Remove")!!)
        // The name is looked for inside profile_view only, so the confirmation's own profile view
        // must show Kid.
        idleUntil("the confirmation naming Kid") { activity.findViewById<View>(R.id.remove_button)?.isShown == true &&
            PhoneScreens.findText(activity.findViewById(R.id.profile_view), "Kid") != null }
    }

    @Test
    fun selectingAProfileSwitchesToIt() {
        val activity = open("chooser@example.com")
        activity.add("Mira")
        // The session's profile before the click, so the check below can tell that it changed.
        val before = PhoneScreens.userStore().getUser().session.profileId
        activity.cell("Mira")!!.performClick()
        idleUntil("the switch") { activity.isFinishing }
        // RESULT_FIRST_USER is the result code the activity sets when it finishes on a profile
        // switch.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        val after = PhoneScreens.userStore().getUser().session.profileId
        assert(after != null && after != before) { "profile $before -> $after" }
    }
}
