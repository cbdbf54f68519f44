/*
 * Keeps the elimination poll that is currently up for voting and a starting vote count, both taken
 * from the poll service's event stream, and sends the confirmed vote back through that service.
 * The collector in init must have received an event before confirmVoteToContestant can act,
 * because confirmation reads both stored values.
 */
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

@StabilityInferred(parameters = 0)
class EliminationVotingViewModel(
    val pollService: PollService
) : ViewModel() {

    /**
     * Null until the first elimination-poll event arrives, and confirmVoteToContestant does
     * nothing while it is null.
     */
    private val selectedPollState = MutableLiveState<PollUiEvent.VoteOnEliminationPoll?>(null)
    val selectedPollLiveData = selectedPollState.liveData

    val hasVotedState = MutableLiveState(0)
    val hasVotedLiveData = hasVotedState.liveData

    init {
        // Collects for the life of the view model, and the filter drops every event that is not an
        // elimination poll.
        viewModelScope.launch {
            pollService.observeState().filterIsInstance<PollUiEvent.VoteOnEliminationPoll>()
                .collect { eliminationPoll ->
                    val hasVoted = if (eliminationPoll.poll.rules.maxVotesPerOption == 1) 1 else 0
                    // Both values come from the same event. With one vote per option the single
                    // vote is preselected (1), otherwise new votes start at 0.
                    selectedPollState.value = eliminationPoll
                    hasVotedState.value = hasVoted
                }
        }
    }

    fun confirmVoteToContestant() {
        selectedPollState.value?.let { poll ->
            viewModelScope.launch {
                try {
                    // Sends the count held in hasVotedState together with the contestant's
                    // numberOfVotes from the stored event.
                    pollService.confirmVoteForSelectedEliminationPoll(hasVotedState.value, poll.contestant.numberOfVotes)
                } catch (e: RemoteApiException) {
                    // A remote API failure is logged and the polls are refreshed rather than
                    // rethrown, so the coroutine ends quietly.
                    Timber.e(e, "Failed to confirm vote on poll")
                    pollService.refreshPolls()
                }
            }
        }
    }
}
