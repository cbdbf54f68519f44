package se.tv4.tv4play.ui.tv.player.voting

import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.Contestant

/**
 * Hands a picked contestant of a poll to the contestants screen; eliminated contestants are
 * ignored.
 */
internal class ContestantSelectHandler(
    private val fragment: VoteContestantsFragment,
) : (Contestant, String) -> Unit {
    override fun invoke(contestant: Contestant, pollId: String) {
        (contestant as? ActiveContestant)?.let { fragment.onContestantSelected(pollId, it) }
    }
}
