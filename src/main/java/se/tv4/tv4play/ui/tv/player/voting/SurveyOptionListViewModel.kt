/*
 * Connects PollService to the survey fragment by passing on only option-selection events and by
 * submitting vote confirmations in viewModelScope.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import timber.log.Timber

class SurveyOptionListViewModel(private val pollService: PollService) : ViewModel() {

    /**
     * Emits as LiveData while observed, collecting within viewModelScope's context.
     */
    val uiEvents = pollService.observeState()
        .filterIsInstance<PollUiEvent.SelectSurveyPollOption>()
        .asLiveData(viewModelScope.coroutineContext)

    fun confirmVoteToSurveyOption(pollId: String, optionId: String) {
        viewModelScope.launch {
            try {
                pollService.confirmVoteForSelectedSurveyPoll(pollId, optionId)
            } catch (exception: RemoteApiException) {
                Timber.e(exception, "Failed to confirm vote on poll")
                pollService.refreshPolls()
            }
        }
    }
}
