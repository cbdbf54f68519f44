package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import se.tv4.tv4play.services.poll.PollUiEvent as Event
import se.tv4.tv4play.services.poll.PollUiEvent.LoginToVoteOnSurveyPoll as LoginToVoteOnPollEvent

/**
 * Flow emitting [LoginToVoteOnPollEvent] instances.
 *
 * Values of other types are dropped.
 *
 * @param upstream The upstream state flow of events from the viewmodel.
 */
class LoginToVoteOnPollEventFlow(upstream: StateFlow<Event>) : Flow<LoginToVoteOnPollEvent> {

    val upstream: Flow<Event> = upstream

    override suspend fun collect(collector: FlowCollector<LoginToVoteOnPollEvent>) {
        val filterCollector = LoginToVoteOnPollEventCollector(collector)
        // Filtering is done by the wrapping collector. A StateFlow never completes, so this only
        // returns when the collecting coroutine is cancelled.
        upstream.collect(filterCollector)
    }
}
