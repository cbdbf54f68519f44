/*
 * Turns clicks on the elimination voting controls into view model calls, chosen by the action code
 * that EliminationVotingBindFunction assigns. Each branch first ignores a view tagged "disabled".
 * Add and remove change only hasVotedState, and only when the selected poll event is an
 * elimination poll. They keep the value between 0 and the poll's maxVotesPerOption.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.view.View
import se.tv4.tv4play.services.poll.PollUiEvent

// Actions: 0 confirms the vote, 1 cancels, 2 removes a vote, any other value adds a vote.
class EliminationVotingClickListener(
    private val fragment: EliminationVotingFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // A null view has no tag, so it passes this check.
                if (v?.tag == "disabled") {
                    return
                }
                fragment.viewModel.confirmVoteToContestant()
            }
            1 -> {
                if (v?.tag == "disabled") {
                    return
                }
                // Cancel refreshes the polls through the poll service and leaves hasVotedState
                // unchanged.
                fragment.viewModel.pollService.refreshPolls()
            }
            2 -> {
                if (v?.tag == "disabled") {
                    return
                }

                // A null value skips the block, and a different event type makes the cast throw.
                val eventData = fragment.viewModel.selectedPollLiveData.value as PollUiEvent.VoteOnEliminationPoll?
                eventData?.apply {
                    // The count is never decremented below zero.
                    if (fragment.viewModel.hasVotedState.value > 0) {
                        fragment.viewModel.hasVotedState.value = fragment.viewModel.hasVotedState.value - 1
                    }
                }
            }
            else -> {
                if (v?.tag == "disabled") {
                    return
                }

                val eventData = fragment.viewModel.selectedPollLiveData.value as PollUiEvent.VoteOnEliminationPoll?
                eventData?.apply {
                    // The limit is checked against new votes only. With a maximum of 3 and a state
                    // of 3, nothing changes.
                    if (fragment.viewModel.hasVotedState.value < this.poll.rules.maxVotesPerOption) {
                        fragment.viewModel.hasVotedState.value = fragment.viewModel.hasVotedState.value + 1
                    }
                }
            }
        }
    }
}
