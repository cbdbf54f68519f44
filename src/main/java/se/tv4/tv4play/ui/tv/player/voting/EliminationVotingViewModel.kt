package se.tv4.tv4play.ui.tv.player.voting

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

@StabilityInferred
class EliminationVotingViewModel(
    private val pollService: PollService
) : ViewModel() {

    private val selectedPollState = MutableLiveState<PollUiEvent.VoteOnEliminationPoll?>(null)
    val selectedPollLiveData = selectedPollState.liveData

    private val hasVotedState = MutableLiveState(0)
    val hasVotedLiveData = hasVotedState.liveData

    init {
        viewModelScope.launch {
            // Only elimination-poll events reach the collector, so other poll states leave the
            // last selected poll and its flag unchanged.
            pollService.currentState.filterIsInstance<PollUiEvent.VoteOnEliminationPoll>()
                .collect { eliminationPoll ->
                    val hasVoted = if (eliminationPoll.poll.rules.type == 1) 1 else 0
                    // Both values come from the same event, so the flag always matches the
                    // selected poll: 1 when its rule type is 1, otherwise 0.
                    selectedPollState.value = eliminationPoll
                    hasVotedState.value = hasVoted
                }
        }
    }

    fun confirmVoteToContestant() {
        // Does nothing until a poll has been selected from the service state.
        selectedPollState.value?.let { poll ->
            viewModelScope.launch {
                try {
                    pollService.fetchPolls(hasVotedState.value, poll.contestant.id)
                } catch (e: RemoteApiException) {
                    Timber.e(e, "Failed to confirm vote on poll")
                    // Only RemoteApiException is caught; it is logged and the polls are refreshed.
                    pollService.refreshPolls()
                }
            }
        }
    }
}
