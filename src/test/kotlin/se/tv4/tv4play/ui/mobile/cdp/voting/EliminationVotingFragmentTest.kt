package se.tv4.tv4play.ui.mobile.cdp.voting

import android.view.View
import android.widget.TextView
import fi.welnevik.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * Elimination voting on the phone (gateway and vote stand-ins, the app's graph): the poll of a program is chosen
 * as its program page's poll cell does, votes added on the voting sheet are cast and counted on the contestant,
 * and a contestant whose vote budget is spent gets the budget-spent sheet, which says so, instead of the voting sheet.
 */
@RunWith(RobolectricTestRunner::class)
class EliminationVotingFragmentTest : StandInServersTest() {
    /**
     * Waits for the first emission of the series' poll list, then selects the poll and then the
     * option; the state each test later reads follows from this selection.
     */
    private fun chooseContestant(pollService: PollService, optionId: String) {
        runBlocking { pollService.observeProgramPolls("series-kitchen").first() }
        pollService.selectPoll("poll-kitchen")
        pollService.selectOption("poll-kitchen", optionId)
    }

    /**
     * Casts times votes for one contestant through the voting sheet and returns the service, whose
     * state is then EliminationVoteSuccess.
     */
    private fun voteOn(optionId: String, times: Int): PollService {
        val activity = PhoneScreens.host()
        val pollService = GlobalContext.get().get<PollService>()
        chooseContestant(pollService, optionId)
        val sheet = EliminationVotingFragment()
        sheet.show(activity.supportFragmentManager, "vote")
        // A click listener on the add button marks the sheet as bound; tapping before that would
        // do nothing.
        idleUntil("the voting sheet") { sheet.view?.findViewById<View>(R.id.add_vote_button)?.hasOnClickListeners() == true }
        repeat(times) { sheet.requireView().findViewById<View>(R.id.add_vote_button).performClick() }
        // The count text tracks taps one to one: two taps must read "2" before confirming.
        idleUntil("the votes counted on the sheet") { sheet.requireView().findViewById<TextView>(R.id.current_vote_count).text.toString() == "$times" }
        sheet.requireView().findViewById<View>(R.id.confirm_vote_button).performClick()
        idleUntil("the vote to be cast") { pollService.observeState().value is PollUiEvent.EliminationVoteSuccess }
        return pollService
    }

    @Test
    fun aVoteIsCastAndCounted() {
        PhoneScreens.startup()
        PhoneScreens.register("voter@example.com")
        PhoneScreens.signIn("voter@example.com")
        // Two votes for Anna, well under the five-vote budget noted below.
        val pollService = voteOn("opt-anna", 2)
        assertEquals(2, (pollService.observeState().value as PollUiEvent.EliminationVoteSuccess).addNumberOfVotes)

        // Choosing Anna again with budget left yields the voting state, whose contestant now
        // carries the two cast votes.
        chooseContestant(pollService, "opt-anna")
        assertEquals(2, (pollService.observeState().value as PollUiEvent.VoteOnEliminationPoll).contestant.numberOfVotes)
    }

    @Test
    fun aSpentBudgetTakesTheBudgetSpentPath() {
        PhoneScreens.startup()
        PhoneScreens.register("keen@example.com")
        PhoneScreens.signIn("keen@example.com")
        val activity = PhoneScreens.host()
        val pollService = GlobalContext.get().get<PollService>()
        chooseContestant(pollService, "opt-leo")
        val sheet = EliminationVotingFragment()
        sheet.show(activity.supportFragmentManager, "vote")
        idleUntil("the voting sheet") { sheet.view?.findViewById<View>(R.id.add_vote_button)?.hasOnClickListeners() == true }
        val add = sheet.requireView().findViewById<View>(R.id.add_vote_button)
        // The poll allows five votes per contestant: the sixth tap finds the button disabled.
        repeat(6) { if (add.isEnabled) add.performClick() }
        // Five enabled taps spend the budget, so the sixth is skipped and the button stays
        // disabled.
        assertFalse(add.isEnabled)
        sheet.requireView().findViewById<View>(R.id.confirm_vote_button).performClick()
        idleUntil("the vote to be cast") { pollService.observeState().value is PollUiEvent.EliminationVoteSuccess }

        chooseContestant(pollService, "opt-leo")
        // With all five votes cast, choosing Leo again yields the budget-spent state carrying
        // those five votes.
        assertEquals(5, (pollService.observeState().value as PollUiEvent.VoteBudgetSpentOnPoll).previousNumberOfVotes)
        val spent = EliminationVoteBudgetSpentFragment()
        spent.show(activity.supportFragmentManager, "spent")
        // On timeout the message lists what the sheet shows instead.
        idleUntil("the budget-spent sheet", onTimeout = { "sheet shows ${spent.view?.let { PhoneScreens.texts(it) }}" }) {
            spent.view?.let { PhoneScreens.texts(it) } == listOf("Leo Sand", "You have already voted for Leo", "You can vote 5 times per contestant", "Dismiss")
        }
    }
}
