package se.tv4.tv4play.ui.tv.profile

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.awaitState
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.profile.delete.ProfileDeleteFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditSelectFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment

/**
 * The TV profile lobby under the app's own graph, signed in against the stand-ins: a profile is
 * added from the list by D-pad keys (named, with one of the avatars the add screen offers), deleted through edit, and selecting a
 * profile signs in as it and opens the hub; the add screen highlights only the profile type chosen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfilesLobbyTest {
    /**
     * Robolectric's application, used for the startup provider's authority and for building the
     * activity's intent.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Setting up the androidx-startup provider under the app's authority runs the initializers
        // it lists, ahead of the sign-in each test does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Clears the global Koin context, so no graph or its singletons carry over from one test to
     * the next.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Advances the main looper's clock by 100 ms and runs what falls due, for changes that have no
     * condition to wait on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The fragment now in profiles_container, which tells the lobby's screens apart; null before
     * any fragment is added.
     */
    private fun ProfilesActivity.shown() = supportFragmentManager.findFragmentById(R.id.profiles_container)

    /**
     * Names of the cells the RecyclerView has laid out, not of every adapter item; cells without a
     * profile_name view, such as the add button, are dropped by mapNotNull.
     */
    private fun RecyclerView.names(): List<String> = (0 until childCount).mapNotNull {
        getChildAt(it).findViewById<TextView>(R.id.profile_name)?.text?.toString()
    }

    /**
     * single throws when no laid-out cell, or more than one, shows this name, so a duplicate or
     * off-screen profile fails the test.
     */
    private fun RecyclerView.cell(name: String): View = (0 until childCount).map { getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.profile_name)?.text == name }

    @Test
    fun profileIsAddedDeletedAndSelected() {
        // The returned store is read at the end for the selected profile's id in the session.
        val userStore = PhoneScreens.signInWithSession("lobby@example.com")

        val lobby = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = true)).setup().get()
        val list = { lobby.findViewById<RecyclerView>(R.id.profile_list) }
        // Waits until the select fragment is shown and its list has laid out the Main cell; either
        // check alone could pass too early.
        PhoneScreens.idleUntil("the profile list") { lobby.shown() is ProfileSelectFragment && list()?.names()?.contains("Main") == true }

        // Add: the button after the profiles opens the add screen.
        (0 until list().childCount).map { list().getChildAt(it) }
            .single { it.findViewById<View>(R.id.add_profile_image_container) != null }
            .findViewById<View>(R.id.add_profile_image_container).performClick()
        // The elvis binds before the comparison, giving 0 while no avatar list exists, so the wait
        // lasts until the add fragment shows at least one avatar.
        PhoneScreens.idleUntil("the add screen") { lobby.shown() is ProfileAddFragment && lobby.findViewById<RecyclerView>(R.id.avatar_list)?.childCount ?: 0 > 0 }
        // The avatars offered come with the state that opened the screen; the one picked is the new profile's.
        val opened = lobby.profilesViewModel.stateLiveData.awaitState { it is SelectProfileState.ShowAddProfile } as SelectProfileState.ShowAddProfile
        // The adapter's item count, not the laid-out children, is compared, so every offered URL
        // needs an item even if not all are on screen.
        assertEquals(opened.profileAvatarUrls.size, lobby.findViewById<RecyclerView>(R.id.avatar_list).adapter!!.itemCount)
        // The form opens with nothing focused: the first arrow focuses its first avatar, CENTER picks it; the name is
        // typed, and DOWN past the birth year and Cancel reaches Create.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // Keys are sent to the decor view, which dispatches them to the view that holds focus.
        val window = lobby.window.decorView
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_DOWN)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        // The name is set directly rather than typed by keys; setSelection(3) puts the cursor at
        // the end of "Kid".
        lobby.findViewById<EditText>(R.id.profile_name_input).apply { requestFocus(); setText("Kid"); setSelection(3) }
        repeat(3) { PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_DOWN) }
        // Checked before CENTER, so a changed focus order fails here instead of pressing some
        // other button.
        assertEquals(R.id.create_profile_button, window.findFocus()?.id)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        PhoneScreens.idleUntil("the list with the new profile") { lobby.shown() is ProfileSelectFragment && list()?.names()?.contains("Kid") == true }
        // The list state is read for Kid's stored avatar URL, which no view shows as text.
        val listed = lobby.profilesViewModel.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList
        // Kid was created with the first offered avatar, the one CENTER picked after the first
        // DOWN.
        assertEquals(opened.profileAvatarUrls[0], listed.profiles.single { it.name == "Kid" }.avatarUrl)

        // Delete: edit, pick the profile, delete, confirm.
        lobby.findViewById<View>(R.id.edit_button).performClick()
        PhoneScreens.idleUntil("the profiles to edit") { lobby.shown() is ProfileEditSelectFragment && list()?.names()?.contains("Kid") == true }
        // Clicking Kid's image in the edit list opens that profile's edit screen.
        list().cell("Kid").findViewById<View>(R.id.profile_image_container).performClick()
        // isShown is true only when the button and all its ancestors are visible, so the wait ends
        // once the edit form is on screen.
        PhoneScreens.idleUntil("the profile's edit screen") { lobby.shown() is ProfileEditFragment && lobby.findViewById<View>(R.id.delete_profile_button)?.isShown == true }
        lobby.findViewById<View>(R.id.delete_profile_button).performClick()
        // The prompt's name must read Kid, so a prompt for another profile does not pass.
        PhoneScreens.idleUntil("the delete prompt") { lobby.shown() is ProfileDeleteFragment && lobby.findViewById<TextView>(R.id.name_text)?.text == "Kid" }
        lobby.findViewById<View>(R.id.confirm_button).performClick()
        // The list must equal Main alone: Kid's cell is gone, and the add button, having no name
        // view, is not counted.
        PhoneScreens.idleUntil("the list without the profile") { lobby.shown() is ProfileSelectFragment && list()?.names() == listOf("Main") }

        // Select: the profile's token is fetched and the hub opens.
        list().cell("Main").findViewById<View>(R.id.profile_image_container).performClick()
        // Finishing the lobby marks that selection has completed and the hub was started.
        PhoneScreens.idleUntil("the hub") { lobby.isFinishing }
        assertEquals(TvHubActivity::class.java.name, shadowOf(lobby).nextStartedActivity.component?.className)
        // Only that a profile id is set is checked; the test never reads Main's id here.
        assertTrue(userStore.session.profileId!!.isNotEmpty())
    }

    @Test
    fun avatarIsChangedByKeys() {
        PhoneScreens.signInWithSession("avatar@example.com")
        val lobby = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = true)).setup().get()
        val list = { lobby.findViewById<RecyclerView>(R.id.profile_list) }
        PhoneScreens.idleUntil("the profile list") { lobby.shown() is ProfileSelectFragment && list()?.names()?.contains("Main") == true }
        lobby.findViewById<View>(R.id.edit_button).performClick()
        PhoneScreens.idleUntil("the profiles to edit") { lobby.shown() is ProfileEditSelectFragment && list()?.names()?.contains("Main") == true }
        list().cell("Main").findViewById<View>(R.id.profile_image_container).performClick()
        // The edit state carries the offered avatar URLs and the edited profile, used below to
        // work out which avatar RIGHT moves to.
        val edit = lobby.profilesViewModel.stateLiveData.awaitState { it is SelectProfileState.ShowEditProfile } as SelectProfileState.ShowEditProfile
        // More than one avatar must be laid out, since RIGHT needs a neighbour to move to.
        PhoneScreens.idleUntil("the avatars") { lobby.findViewById<RecyclerView>(R.id.avatar_list)?.childCount ?: 0 > 1 }

        // DOWN focuses the profile's avatar (its initials on it), RIGHT the next one, CENTER picks it; then a birth year and save.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // DOWN, RIGHT, CENTER picks the avatar one place after the profile's own.
        listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER).forEach { PhoneScreens.key(lobby.window.decorView, it) }
        lobby.findViewById<EditText>(R.id.profile_birth_year_input).setText("1980")
        lobby.findViewById<View>(R.id.save_profile_changes_button).performClick()
        // Example: with offered avatars [a, b, c] and Main on b, indexOf gives 1 and next is c;
        // this needs Main's avatar in the list and not last.
        val next = edit.profileAvatarUrls[edit.profileAvatarUrls.indexOf(edit.userProfile.avatarUrl) + 1]
        // Waits for a list state in which Main carries that next avatar, which is only there once
        // the save has gone through.
        lobby.profilesViewModel.stateLiveData.awaitState { (it as? SelectProfileState.ShowProfileList)?.profiles?.single { p -> p.name == "Main" }?.avatarUrl == next }
    }

    @Test
    fun onlyTheChosenProfileTypeIsHighlighted() {
        PhoneScreens.signInWithSession("types@example.com")
        val lobby = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = true)).setup().get()
        // Waits for the add button rather than Main, since that cell is the only one this test
        // uses.
        PhoneScreens.idleUntil("the profile list") { lobby.shown() is ProfileSelectFragment && lobby.findViewById<View>(R.id.add_profile_image_container) != null }
        lobby.findViewById<View>(R.id.add_profile_image_container).performClick()
        // Waits for the birth year field, the one input this test fills.
        PhoneScreens.idleUntil("the add screen") { lobby.shown() is ProfileAddFragment && lobby.findViewById<View>(R.id.profile_birth_year_input) != null }

        // A child profile at first; a birth year makes it an adult one, and then only Adult is highlighted.
        lobby.findViewById<EditText>(R.id.profile_birth_year_input).setText("1980")
        // The 100 ms idle runs pending main-looper work before the option backgrounds are read.
        idle()
        // An option counts as highlighted when its background tint's default colour is
        // white_alpha_20; an option with no tint list gives null and so false.
        val highlighted = { id: Int -> lobby.findViewById<TextView>(id).backgroundTintList?.defaultColor == lobby.getColor(R.color.white_alpha_20) }
        // For the birth year 1980 the expected pair is Adult highlighted and Child not.
        assertEquals(listOf(true, false), listOf(highlighted(R.id.adult_profile_option), highlighted(R.id.child_profile_option)))
    }

    companion object {
        /**
         * The servers start once before the class's first test and stop after its last, while Koin
         * is stopped after every test.
         */
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
