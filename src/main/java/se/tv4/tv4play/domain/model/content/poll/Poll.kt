package se.tv4.tv4play.domain.model.content.poll

/**
 * Sealed, so a when over Poll can cover every case without an else branch.
 */
sealed interface Poll {
    val id: Id
    val liveTriggers: List<LiveTrigger>
    val title: String

    fun withLiveTriggers(validTriggers: List<LiveTrigger>): Poll
    fun withVotes(noOfVotesByOptionId: Map<Id, Int>): Poll
}
