/*
 * Shows the confirm step for voting on one contestant: the avatar, the name, the confirmation
 * text, a vote progress bar, and buttons to add, remove, confirm or cancel. It observes the shared
 * VotingViewModel state and redraws only on VotingConfirm. Each redraw fills the progress bar
 * first and then sets each button's enabled state from that bar. Each button gets a
 * VoteConfirmClickListener holding this fragment and its own code from 0 to 3.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteConfirmBinding

/**
 * Fragment for confirming or cancelling votes for contestants.
 */
class VoteConfirmFragment : Fragment() {

    /**
     * Set in onCreateView. It stays nullable because the property outlives no view of its own.
     */
    private var binding: FragmentVoteConfirmBinding? = null

    internal val viewModel: VotingViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentVoteConfirmBinding.inflate(inflater, container, false)
            .also { this.binding = it }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! relies on onCreateView having stored the binding before this observer fires.
        viewModel.state.observe(viewLifecycleOwner) { binding!!.updateState(it) }
    }

    private fun FragmentVoteConfirmBinding.updateState(state: VotingViewModel.VotingState?) {
        // Only the confirm state is shown here; other states belong to the other voting screens.
        if (state is VotingViewModel.VotingState.VotingConfirm) update(state)
    }

    private fun FragmentVoteConfirmBinding.update(state: VotingViewModel.VotingState.VotingConfirm) {
        // The avatar is loaded asynchronously and cropped to a circle.
        Glide.with(avatar.context).load(state.contestant.avatar).circleCrop().into(avatar)
        name.text = state.contestant.name

        title.text = state.contestant.confirmation.headline
        subtitle.text = state.contestant.confirmation.text

        // Previous votes, the new ones on top, out of the votes allowed per contestant.
        voteProgressStatus.totalSections = state.eliminationPoll.rules.maxVotesPerOption
        // For example, a limit of 5, 2 previous votes and 1 new vote fill 3 of 5 sections, with 1
        // marked as new.
        voteProgressStatus.previousSections = state.previousNumberOfVotes
        voteProgressStatus.newSections = state.addNumberOfVotes

        confirmVoteButton.apply {
            // Listeners are set again on every state update, replacing the earlier ones.
            setOnClickListener(VoteConfirmClickListener(this@VoteConfirmFragment, 0))
            // The button is enabled only while new votes are selected; without them it is disabled.
            if (voteProgressStatus.hasSelectedNewVotes()) enableButton() else isEnabled = false
        }
        cancelVoteButton.setOnClickListener(VoteConfirmClickListener(this@VoteConfirmFragment, 1))
        removeVoteButton.apply {
            // Read from voteProgressStatus after its sections are set above.
            isEnabled = voteProgressStatus.canRemoveNewVote()
            setOnClickListener(VoteConfirmClickListener(this@VoteConfirmFragment, 2))
        }
        addVoteButton.apply {
            isEnabled = voteProgressStatus.canAddNewVote()
            setOnClickListener(VoteConfirmClickListener(this@VoteConfirmFragment, 3))
        }
        // Shows only the votes being added, not the previous ones.
        currentVoteCount.text = state.addNumberOfVotes.toString()
    }

    companion object {

        /**
         * Enables the button and sets each compound drawable to full opacity (255); null drawable
         * slots are skipped.
         */
        private fun Button.enableButton() {
            isEnabled = true
            compoundDrawables.forEach { it?.alpha = 255 }
        }
    }
}
