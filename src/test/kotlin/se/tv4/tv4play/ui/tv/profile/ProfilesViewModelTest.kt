package se.tv4.tv4play.ui.tv.profile

import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.awaitState
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter

/**
 * The TV profile picker from the app's own graph against the gateway and account stand-ins: the
 * account's profiles are listed, picking one signs in as that profile and, when asked, is
 * remembered so the next start skips the picker.
 */
@RunWith(RobolectricTestRunner::class)
class ProfilesViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var userStore: UserStore

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Each test signs in as an account of its own (the stand-ins run for the whole class).
        userStore = PhoneScreens.signInWithSession("family-${System.nanoTime()}@example.com")
    }

    @After
    fun tearDown() = stopKoin()

    private fun viewModel(): ProfilesViewModel = GlobalContext.get().get()

    @Test
    fun pickedProfileIsSignedInAndRememberedForTheNextStart() {
        val picker = viewModel()
        picker.openProfileListOrAutomaticSelect(false)
        val list = picker.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList
        val main = list.profiles.single { it.name == "Main" }
        assertEquals(main, list.activeProfile)

        picker.selectProfile(ProfileListAdapter.ProfileItem.ProfileOption(main), shouldAutomaticSelect = true, isChildProfile = false)
        picker.stateLiveData.awaitState { it == SelectProfileState.NavigateToStartPage }
        assertEquals(main.id, userStore.session.profileId)
        assertEquals(main.id, userStore.automaticSelectProfileId)

        // The next start signs in as the remembered profile without showing the list.
        val nextStart = viewModel()
        nextStart.openProfileListOrAutomaticSelect(true)
        assertEquals(SelectProfileState.NavigateToStartPage, nextStart.stateLiveData.awaitState { it !is SelectProfileState.Loading })
    }

    @Test
    fun rememberedProfileThatIsGoneShowsTheList() {
        userStore.automaticSelectProfileId = "removed-profile"
        val picker = viewModel()
        picker.openProfileListOrAutomaticSelect(true)
        assertTrue(picker.stateLiveData.awaitState { it !is SelectProfileState.Loading } is SelectProfileState.ShowProfileList)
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
