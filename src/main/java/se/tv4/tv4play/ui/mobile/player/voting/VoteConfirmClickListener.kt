/*
 * Routes clicks on the vote confirmation screen to the fragment's voting view model, with the
 * action code choosing whether to send votes, refresh the poll, take back one pending vote or add
 * one.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.view.View
import se.tv4.tv4play.ui.common.voting.VotingViewModel

class VoteConfirmClickListener(
    val fragment: VoteConfirmFragment,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.viewModel.sendVotesToPoll()
            }
            1 -> {
                VotingViewModel.refreshPoll(fragment.viewModel)
            }
            2 -> {
                // This only acts while the state is VotingConfirm, and postValue applies the
                // lowered count later on the main thread, so 3 becomes 2. No lower bound is
                // checked here.
                fragment.viewModel.let { viewModel ->
                    (viewModel.state.value as? VotingViewModel.VotingState.VotingConfirm)?.let { state ->
                        viewModel.mutableState.postValue(
                            state.copy(addNumberOfVotes = state.addNumberOfVotes - 1)
                        )
                    }
                }
            }
            // Action 3 and every unlisted code both add a vote.
            3 -> {
                fragment.viewModel.addVote()
            }
            else -> {
                fragment.viewModel.addVote()
            }
        }
    }
}
