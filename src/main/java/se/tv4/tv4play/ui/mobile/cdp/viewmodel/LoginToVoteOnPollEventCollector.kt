package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.tv4play.services.poll.PollUiEvent as Event
import se.tv4.tv4play.services.poll.PollUiEvent.LoginToVoteOnSurveyPoll as LoginToVoteOnPollEvent

/**
 * Passes on to [downstream] only the login-to-vote events of the poll event flow; other events are
 * dropped.
 */
class LoginToVoteOnPollEventCollector(
    private val downstream: FlowCollector<LoginToVoteOnPollEvent>
) : FlowCollector<Event> {

    override suspend fun emit(value: Event) {
        if (value is LoginToVoteOnPollEvent) {
            downstream.emit(value)
        }
    }
}
