package se.tv4.tv4play.ui.tv.player.voting

import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.services.poll.PollUiEvent

// Action 0 selects a poll, any other action submits the list of polls to the adapter.
class PollsFragmentCallback(
    private val fragment: PollsFragment,
    private val action: Int,
) : Function1<Any?, Unit> {
    override fun invoke(argument: Any?) {
        when (action) {
            0 -> {
                // Expects a non-null Poll; only its id goes to the poll service.
                val poll = argument as Poll
                fragment.pollsViewModel.pollService.selectPoll(poll.id)
            }
            else -> {
                // A null Polls event leaves the adapter's list as it was.
                val pollsEvent = argument as PollUiEvent.Polls?
                if (pollsEvent != null) {
                    // Once the list is committed, focus goes to the poll list.
                    fragment.pollAdapter.submitList(pollsEvent.polls) { fragment.binding?.pollList?.requestFocus() }
                }
            }
        }
    }
}
