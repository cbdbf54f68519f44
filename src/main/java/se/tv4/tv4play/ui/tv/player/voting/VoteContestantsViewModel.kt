/*
 * Exposes the poll service's state as LiveData holding only elimination-contestant selection
 * events, and sends a chosen contestant back to the service.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent

internal class VoteContestantsViewModel(private val pollService: PollService) : ViewModel() {
    /**
     * The flow is collected in viewModelScope while the LiveData has active observers.
     */
    val selectionEvents = pollService
        .observeState()
        .filterIsInstance<PollUiEvent.SelectEliminationContestantOption>()
        .asLiveData(viewModelScope.coroutineContext)

    fun selectOption(pollId: String, option: ActiveContestant) {
        // Only the contestant's option id is sent, paired with the poll id from the event.
        pollService.selectOption(pollId, option.optionId)
    }
}
