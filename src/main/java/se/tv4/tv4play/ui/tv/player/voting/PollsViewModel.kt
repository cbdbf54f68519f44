/*
 * Keeps the latest Polls event from PollService in a state that starts as null. Collection starts
 * at construction in viewModelScope and drops every other event type.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

internal class PollsViewModel(val pollService: PollService) : ViewModel() {

    private val state = MutableLiveState<PollUiEvent.Polls?>(null)

    val liveData = state.liveData

    init {
        viewModelScope.launch {
            pollService.observeState()
                .filterIsInstance<PollUiEvent.Polls>()
                .collect { state.value = it }
        }
    }
}
