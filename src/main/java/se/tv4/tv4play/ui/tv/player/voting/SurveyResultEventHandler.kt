/*
 * Rebinds the survey result list from poll events and closes the voting sidebar when a true flag
 * arrives.
 */
package se.tv4.tv4play.ui.tv.player.voting

import se.tv4.tv4play.services.poll.PollUiEvent

// Action 0 handles poll events, any other action closes the voting sidebar when asked to.
class SurveyResultEventHandler(
    private val fragment: SurveyResultListFragment,
    private val action: Int,
) : Function1<Any?, Unit> {
    override fun invoke(argument: Any?) {
        when (action) {
            0 -> {
                // Vote success and option selection both rebind the poll with the chosen option.
                // Null and any other event type do nothing.
                val event = argument as PollUiEvent?
                if (event is PollUiEvent.SurveyVoteSuccess) {
                    fragment.bindPoll(event.poll, event.option)
                    return
                }

                if (event is PollUiEvent.SelectSurveyPollOption) {
                    fragment.bindPoll(event.poll, event.selectedOption)
                    return
                }
            }
            else -> {
                // A non-Boolean argument throws, and false leaves the sidebar open.
                val shouldClose = argument as Boolean
                if (shouldClose) {
                    fragment.playerPollViewModel.closeVotingSidebar()
                }
            }
        }
    }
}
