/*
 * Reads the voting state from the poll service and submits the votes the user adds. The sheet
 * observes the voting event through state and edits newVotes. submitVote then reads the service's
 * current state again, not the LiveData, and sends both the new and the earlier vote counts for
 * the chosen contestant.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

class EliminationVotingViewModel(
    val pollService: PollService,
    private val userStore: UserStore,
    private val pollStore: PollStore,
    private val voteTrackingState: VoteTrackingState,
    private val trackingManager: TrackingManager
) : ViewModel() {

    /**
     * It only updates while the service state is a voting event. It holds the last one after the
     * state changes kind.
     */
    val state: LiveData<PollUiEvent.VoteOnEliminationPoll> = pollService.observeState()
        .filterIsInstance<PollUiEvent.VoteOnEliminationPoll>()
        .asLiveData(viewModelScope.coroutineContext)

    /**
     * Votes added in this sheet on top of the contestant's earlier ones.
     */
    val newVotes = MutableLiveState(0)

    /**
     * Casts the new votes on the selected contestant; a failed vote goes back to the poll list.
     */
    suspend fun submitVote() {
        // If the service has already left the voting state, nothing is sent and the call returns
        // quietly.
        val event = pollService.observeState().value as? PollUiEvent.VoteOnEliminationPoll ?: return
        try {
            // For example, 2 new votes on a contestant who already has 3 are sent as (2, 3). How
            // the two counts combine is left to the service.
            pollService.confirmVoteForSelectedEliminationPoll(newVotes.value, event.contestant.numberOfVotes)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to confirm vote on poll")
            // Only RemoteApiException is caught here. Any other exception propagates to the
            // calling coroutine.
            pollService.refreshPolls()
        }
    }
}
