/*
 * Passes on only elimination-vote successes from the poll service's state flow, as LiveData for
 * the success screen.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent

@StabilityInferred(parameters = 0)
class EliminationVotingSuccessViewModel(
    internal val pollService: PollService
) : ViewModel() {

    /**
     * filterIsInstance drops every other PollUiEvent, and asLiveData collects in viewModelScope's
     * context only while observed, staying empty until the first success arrives.
     */
    val eliminationVoteSuccesses = pollService.observeState()
        .filterIsInstance<PollUiEvent.EliminationVoteSuccess>()
        .asLiveData(viewModelScope.coroutineContext)
}
