/*
 * Exposes only the vote-budget-spent events from the poll service's state as LiveData.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent

class EliminationAllBudgetSpentViewModel(
    internal val pollService: PollService,
) : ViewModel() {

    /**
     * asLiveData starts collecting when the LiveData gains an active observer, and the view model
     * scope's context ties that collection to the view model's lifetime.
     */
    val events: LiveData<PollUiEvent.VoteBudgetSpentOnPoll> =
        pollService.observeState()
            .filterIsInstance<PollUiEvent.VoteBudgetSpentOnPoll>()
            .asLiveData(viewModelScope.coroutineContext)
}
