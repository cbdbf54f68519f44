/*
 * Turns the poll service's state flow into LiveData that carries only budget-spent events, for the
 * screen that shows them. Collection runs in viewModelScope's context, so it ends when this view
 * model is cleared.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.vote.VoteTrackingState

class EliminationVoteBudgetSpentViewModel(
    val pollService: PollService,
    private val userStore: UserStore,
    private val pollStore: PollStore,
    private val voteTrackingState: VoteTrackingState,
    private val trackingManager: TrackingManager
) : ViewModel() {

    /**
     * Other event kinds are dropped. An observer sees no value until the service emits a
     * budget-spent event, and it keeps the last one after the service moves on.
     */
    val budgetState: LiveData<PollUiEvent.VoteBudgetSpentOnPoll> = pollService.observeState()
        .filterIsInstance<PollUiEvent.VoteBudgetSpentOnPoll>()
        .asLiveData(viewModelScope.coroutineContext)
}
