package se.tv4.tv4play.ui.common.voting

import android.os.Looper
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollsState
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.voting.VotingViewModel.VotingState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.player.voting.PlayerPollViewModel

/**
 * The phone player's elimination voting view model's own branches, with the poll service and poll store the app's
 * graph gives: a guest picking a contestant is asked to log in (the view model decides this itself), and the "not
 * running" button hides voting only once a preference is stored. (A vote sent and counted is
 * EliminationVotingFragmentTest's path through the same poll service call.)
 */
@RunWith(RobolectricTestRunner::class)
class VotingViewModelTest : StandInServersTest() {
    private fun viewModel(): VotingViewModel {
        val koin = GlobalContext.get()
        // The program's polls, as the program page monitors them.
        runBlocking { koin.get<PollService>().observeProgramPolls("series-kitchen").first() }
        return koin.get<VotingViewModel>().apply {
            state.observeForever { }
            pollId = "poll-kitchen"
            VotingViewModel.refreshPoll(this)
        }
    }

    /** Runs the main looper until the voting state is of the wanted kind. */
    private inline fun <reified T : VotingState> VotingViewModel.await(): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            (state.value as? T)?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no ${T::class.simpleName}, last ${state.value}" }
            Thread.sleep(20)
        }
    }

    @Test
    fun aGuestIsAskedToLogIn() {
        PhoneScreens.startup()
        val viewModel = viewModel()
        val leo = viewModel.await<VotingState.ShowContestants>().eliminationPoll.options.last().contestant

        viewModel.onContestantSelected(leo)

        assertEquals("Leo Sand", viewModel.await<VotingState.VotingConfirmNotLoggedIn>().contestant.name)
    }

    @Test
    fun aVoteTheServerRefusesIsNotShownAsCounted() {
        PhoneScreens.startup()
        PhoneScreens.register("eager@example.com")
        PhoneScreens.signIn("eager@example.com")
        val viewModel = viewModel()
        val leo = viewModel.await<VotingState.ShowContestants>().eliminationPoll.options.last().contestant
        viewModel.onContestantSelected(leo)
        viewModel.await<VotingState.VotingConfirm>()
        // The poll allows five votes per contestant; the sixth makes the vote service refuse the vote.
        repeat(5) {
            viewModel.addVote()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(6, viewModel.await<VotingState.VotingConfirm>().addNumberOfVotes)

        viewModel.sendVotesToPoll()
        PhoneScreens.idleUntil("the vote's answer") {
            viewModel.state.value is VotingState.VotingSuccess || viewModel.errorLiveData.value == VotingViewModel.ErrorState.SendVotesError
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(VotingViewModel.ErrorState.SendVotesError, viewModel.errorLiveData.value)
        assertTrue("${viewModel.state.value}", viewModel.state.value is VotingState.VotingConfirm)
    }

    @Test
    fun theNotRunningButtonHidesVotingOnlyOnceAPreferenceIsStored() {
        PhoneScreens.startup()
        val noPreference = viewModel()
        noPreference.await<VotingState.ShowContestants>()
        noPreference.votingVisible = true
        noPreference.onActionSelected()
        assertTrue(noPreference.votingVisible)

        val guest = PhoneScreens.userStore().getUser().userId.id
        runBlocking { GlobalContext.get().get<PollStore>().upsertPollPreference(EliminationPollPreferenceEntity(userId = guest, shouldOpenAutomatically = false)) }
        val withPreference = viewModel().apply { preferenceLiveData.observeForever { } }
        withPreference.await<VotingState.ShowContestants>()
        PhoneScreens.idleUntil("the stored preference") { withPreference.preferenceLiveData.value != null }
        withPreference.votingVisible = true
        withPreference.onActionSelected()
        assertFalse(withPreference.votingVisible)
    }

    @Test
    fun aLiveTriggerOfTheTvPlayersPollShowsTheToasterToAViewerWhoTurnedAutomaticOpeningOff() {
        PhoneScreens.startup()
        val koin = GlobalContext.get()
        val service = koin.get<PollService>()
        val valley = runBlocking { (service.observeVideoAssetPolls("ep-valley-1-1").first() as RequestState.Success).data.polls.first() }
        // The poll went live a minute ago, for two minutes.
        val start = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        val trigger = PollLiveTrigger(valley.id, start, (start.clone() as Calendar).apply { add(Calendar.MINUTE, 2) })
        val live = object : PollService by service {
            override suspend fun observeVideoAssetPolls(videoAssetId: String): Flow<RequestState<PollsState>> =
                flowOf(RequestState.Success(PollsState(null, listOf(valley.withLiveTriggers(listOf(trigger))), null)))
        }
        // The viewer chose not to have voting open by itself: the trigger shows the toaster.
        val guest = PhoneScreens.userStore().getUser().userId.id
        runBlocking { koin.get<PollStore>().upsertPollPreference(EliminationPollPreferenceEntity(userId = guest, shouldOpenAutomatically = false)) }
        val viewModel = PlayerPollViewModel(live, koin.get(), koin.get())
        val actions = CopyOnWriteArrayList<PlayerPollViewModel.VotingAction>()
        viewModel.viewModelScope.launch { viewModel.votingActionsView.collect { actions += it } }

        viewModel.startMonitorPolls("ep-valley-1-1")
        viewModel.startPoolClockSyncing()

        PhoneScreens.idleUntil("the toaster shown by the trigger") { PlayerPollViewModel.VotingAction.ShowVotingToaster in actions }
    }
}
