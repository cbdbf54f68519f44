/*
 * Turns the poll service's state flow into LiveData collected in the view model's scope, and holds
 * a results flag that starts as false.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import se.tv4.tv4play.services.poll.PollService

class SurveyResultListViewModel(
    internal val pollService: PollService
) : ViewModel() {
    val pollLiveData = pollService.observeState().asLiveData(viewModelScope.coroutineContext)
    /**
     * Only writable inside the module; outside code reads it through showResults.
     */
    internal val showResultsState = MutableLiveData(false)
    val showResults: LiveData<Boolean> = showResultsState
}
