/*
 * Sealed poll contract: both with-methods return a Poll, which EliminationPoll builds as a copy.
 */
package se.tv4.tv4play.domain.model.content.poll

sealed interface Poll {
    val id: Id
    val liveTriggers: List<PollLiveTrigger>
    val title: String

    fun withLiveTriggers(validTriggers: List<PollLiveTrigger>): Poll
    fun withVotes(noOfVotesByOptionId: Map<Id, Int>): Poll
}
