package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.ViewModel
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent

class SurveyLoginPromptViewModel(
    val pollService: PollService
) : ViewModel() {

    /**
     * The pending login request of a survey poll, or null when the service shows something else.
     */
    fun getLoginToVoteOnPollEvent(): PollUiEvent.LoginToVoteOnSurveyPoll? =
        pollService.observeState().value as? PollUiEvent.LoginToVoteOnSurveyPoll
}
