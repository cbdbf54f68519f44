package se.tv4.tv4play.domain.model.content.poll

/** A contestant still in the running: votable through [optionId], with its vote count and the texts shown around a vote. */
interface ActiveContestant : Contestant {
    val confirmation: ContestantAction
    val thankYou: ContestantAction
    val numberOfVotes: Int
    val optionId: String

    fun withNumberOfVotes(numberOfVotes: Int): ActiveContestant
}
