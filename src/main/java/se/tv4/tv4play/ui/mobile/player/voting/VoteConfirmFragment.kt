package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.common.widgets.progressbar.RoundedSectionProgressBar
import se.tv4.tv4playtab.databinding.FragmentVoteConfirmBinding

/**
 * Fragment for confirming or cancelling votes for contestants.
 */
class VoteConfirmFragment : Fragment() {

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
        viewModel.state.observe(viewLifecycleOwner) { binding!!.updateState(it) }
    }

    private fun FragmentVoteConfirmBinding.updateState(state: VoteState) {
        when (state) {
            is VoteContestantsState -> Unit

            is ConfirmVoteState -> update(state)
        }
    }

    private fun FragmentVoteConfirmBinding.update(state: ConfirmVoteState) {
        with(state.contestant) {
            avatar.load(avatarUrl)
            name.text = getFullName()
        }

        title.text = state.title
        subtitle.text = state.subtitle

        confirmVoteButton.apply {
            setText(state.vote.buttonText)
            // Listeners are rebound on every update so they carry the current contestant id.
            setOnClickListener { onConfirmButtonClick(state.id) }
            // The button is only ever enabled here. A false voteEnabled leaves it in whatever
            // state it already had.
            if (state.voteEnabled) enableButton()
        }
        cancelVoteButton.setOnClickListener { state.onCancelClick() }
        addVoteButton.apply {
            isEnabled = state.addVoteEnabled
            setOnClickListener { onAddVoteClick(state.id) }
        }
        removeVoteButton.apply {
            isEnabled = state.removeVoteEnabled
            setOnClickListener { onRemoveVoteClick(state.id) }
        }
        currentVoteCount.text = state.voteTokens.toString()
        voteProgressStatus.update(state.votesRemaining)
    }

    private fun onConfirmButtonClick(contestantId: String) {
        viewModel.loadVoteSettings(contestantId)
    }

    private fun onAddVoteClick(contestantId: String) {
        viewModel.addVote(contestantId)
    }

    private fun onRemoveVoteClick(contestantId: String) {
        viewModel.removeVote(contestantId)
    }

    private fun RoundedSectionProgressBar.update(maxVotes: VotesRemaining?) {
        when (maxVotes) {
            is VotesRemaining.Unlimited -> alpha = 0f

            is VotesRemaining.Limited -> {
                alpha = 1f
                max = maxVotes.maxTokens
                progress = maxVotes.remainingTokens
            }

            // A null value leaves the bar as it was last set.
            null -> Unit
        }
    }

    companion object {

        private fun Button.enableButton() {
            isEnabled = true
            // 255 is full opacity, so the button's drawables are shown undimmed.
            compoundDrawables.forEach { it?.alpha = 255 }
        }
    }
}
