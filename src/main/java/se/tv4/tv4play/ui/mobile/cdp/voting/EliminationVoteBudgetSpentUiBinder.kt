package se.tv4.tv4play.ui.mobile.cdp.voting

import android.graphics.Color
import androidx.lifecycle.Observer
import se.tv4.tv4play.services.poll.PollUiEvent

/**
 * Colours the budget-spent sheet after the poll it belongs to.
 */
class EliminationVoteBudgetSpentUiBinder(
    private val fragment: EliminationVoteBudgetSpentFragment
) : Observer<PollUiEvent.VoteBudgetSpentOnPoll> {
    override fun onChanged(value: PollUiEvent.VoteBudgetSpentOnPoll) {
        val binding = fragment.binding ?: return
        value.poll.backgroundColor?.let { binding.root.setBackgroundColor(Color.parseColor(it)) }
    }
}
