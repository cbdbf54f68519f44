/*
 * Turns taps in the elimination voting sheet into calls on fragment.viewModel, with action picking
 * the control. Actions 0 to 2 step the pending count held in viewModel.newVotes, 3 submits the
 * vote in a coroutine tied to the fragment's lifecycle, and any other value refreshes polls and
 * closes the sheet.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class EliminationVotingClickListener(
    private val fragment: EliminationVotingFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // Remove vote button
            0 -> {
                val newVotes = fragment.viewModel.newVotes
                // The value is read and written back, so a count of 2 becomes 1; whether this
                // button can be tapped is set by EliminationVoteCountUiBinder enabling or
                // disabling it.
                newVotes.value = newVotes.value - 1
            }
            // Add vote button
            1 -> {
                val newVotes = fragment.viewModel.newVotes
                newVotes.value = newVotes.value + 1
            }
            // Tapping the contestant image also adds a vote
            2 -> {
                val newVotes = fragment.viewModel.newVotes
                newVotes.value = newVotes.value + 1
            }
            // Confirm vote button
            3 -> fragment.lifecycleScope.launch { fragment.viewModel.submitVote() }
            // Close button
            else -> {
                fragment.viewModel.pollService.refreshPolls()
                fragment.dismiss()
            }
        }
    }
}
