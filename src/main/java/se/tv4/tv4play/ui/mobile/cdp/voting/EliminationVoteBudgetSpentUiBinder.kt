package se.tv4.tv4play.ui.mobile.cdp.voting

import android.graphics.Color
import androidx.lifecycle.Observer
import fi.welnevik.R
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.widgets.view.hide

/**
 * Colours the budget-spent sheet after the poll it belongs to and tells whom the votes went to, in the wording of
 * the TV's budget-spent screen.
 */
class EliminationVoteBudgetSpentUiBinder(
    private val fragment: EliminationVoteBudgetSpentFragment
) : Observer<PollUiEvent.VoteBudgetSpentOnPoll> {
    override fun onChanged(value: PollUiEvent.VoteBudgetSpentOnPoll) {
        val binding = fragment.binding ?: return
        value.poll.backgroundColor?.let { binding.root.setBackgroundColor(Color.parseColor(it)) }
        val maxVotes = value.poll.rules.maxVotesPerOption
        binding.nameView.text = value.contestant.name
        binding.alreadyVotedText.text = fragment.getString(
            if (maxVotes == 1) R.string.polls__elimination__already_voted_single_vote else R.string.polls__elimination__already_voted_multiple_votes,
            value.contestant.shortName
        )
        if (maxVotes == 1) binding.maxVotesText.hide() else binding.maxVotesText.text = fragment.getString(R.string.polls__elimination__max_votes, maxVotes)
    }
}
