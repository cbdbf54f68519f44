package se.tv4.tv4play.ui.mobile.profiles

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.awaitState
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ProfileInputValidation
import stand.gateway.Gateway

/**
 * Managing profiles on the phone against the gateway and account stand-ins, with the view model the app's graph
 * gives a signed-in user: an add screen without inputs names what is missing, and an add the gateway cannot take
 * leaves the list as it was. (A profile added and removed is ManageProfilesActivityTest's path through the same calls.)
 */
@RunWith(RobolectricTestRunner::class)
class ManageProfilesViewModelTest : StandInServersTest() {
    private fun viewModel(user: String): ManageProfilesViewModel {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        return GlobalContext.get().get()
    }

    private fun ManageProfilesViewModel.awaitState(until: (ManageProfilesViewModel.ManageProfilesState) -> Boolean) = state.awaitState(until)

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
