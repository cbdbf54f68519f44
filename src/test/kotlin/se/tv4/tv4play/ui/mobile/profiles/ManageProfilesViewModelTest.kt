package se.tv4.tv4play.ui.mobile.profiles

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ProfileInputValidation
import stand.gateway.Gateway

/**
 * Managing profiles on the phone against the gateway and account stand-ins, with the view model the app's graph
 * gives a signed-in user: the account's profiles are listed, a profile added and removed again; an add screen
 * without inputs names what is missing, and an add the gateway cannot take leaves the list as it was.
 */
@RunWith(RobolectricTestRunner::class)
class ManageProfilesViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun viewModel(user: String): ManageProfilesViewModel {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        return GlobalContext.get().get()
    }

    private fun ManageProfilesViewModel.awaitState(until: (ManageProfilesViewModel.ManageProfilesState) -> Boolean): ManageProfilesViewModel.ManageProfilesState {
        val deadline = System.currentTimeMillis() + 20_000
        while (state.value == null || !until(state.value!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching state, last: ${state.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return state.value!!
    }

    private fun ManageProfilesViewModel.ManageProfilesState.names() = profileSettings?.profiles?.map { it.name }

    @Test
    fun profilesAreListedAddedAndRemoved() {
        val viewModel = viewModel("household@example.com")
        viewModel.fetchProfileSettingsIfNotFetched()
        assertEquals(listOf("Main"), viewModel.awaitState { it.profileSettingsRequest is RequestState.Success }.names())

        viewModel.fetchProfileAvatarUrlsIfNotFetched()
        val avatar = viewModel.awaitState { it.profileAvatarUrlsRequest is RequestState.Success }.avatarUrls!!.first()
        val added = runBlocking {
            viewModel.addProfile(ProfileInputValidation.ValidInputs.ValidAddProfileInputs("Kid", null, avatar, true))
        }
        assertTrue(added)
        val kid = viewModel.state.value!!.profileSettings!!.profiles.single { it.name == "Kid" }

        assertTrue(runBlocking { viewModel.removeProfile(ProfileInputValidation.ValidInputs.ValidRemoveProfileInputs(kid.id)) })
        assertEquals(listOf("Main"), viewModel.state.value!!.names())
    }

    @Test
    fun addScreenWithoutInputsNamesWhatIsMissing() {
        PhoneScreens.startup()
        val viewModel = GlobalContext.get().get<ManageProfilesViewModel>()
        viewModel.pushUi(ManageProfilesUi.ADD_PROFILE)
        assertEquals(
            ProfileInputValidation.InvalidInputs(isMissingName = true, isInvalidYearOfBirth = true, isMissingAvatarUrl = true),
            viewModel.validateInputs(),
        )
    }

    @Test
    fun addTheGatewayCannotTakeKeepsTheList() {
        val viewModel = viewModel("crowded@example.com")
        viewModel.fetchProfileSettingsIfNotFetched()
        val before = viewModel.awaitState { it.profileSettingsRequest is RequestState.Success }.profileSettingsRequest
        Gateway.stop()
        try {
            val added = runBlocking {
                viewModel.addProfile(ProfileInputValidation.ValidInputs.ValidAddProfileInputs("Guest", 1990, "https://example.com/a.png", false))
            }
            assertFalse(added)
            assertEquals(before, viewModel.state.value!!.profileSettingsRequest)
        } finally {
            Gateway.start(18081)
        }
    }
}
