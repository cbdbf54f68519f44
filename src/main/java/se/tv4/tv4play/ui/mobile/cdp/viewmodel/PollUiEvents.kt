package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import kotlinx.coroutines.flow.StateFlow
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent

/**
 * The poll service's UI events as the phone's voting sheets read and leave them.
 */
class PollUiEvents(private val pollService: PollService) {

    fun eventState(): StateFlow<PollUiEvent> = pollService.observeState()

    /**
     * Leaves the poll or option the sheet shows and goes back to the poll list.
     */
    fun clear() = pollService.refreshPolls()

    /**
     * Cancelling a vote leaves it the same way as closing the sheet.
     */
    fun cancel() = clear()
}
