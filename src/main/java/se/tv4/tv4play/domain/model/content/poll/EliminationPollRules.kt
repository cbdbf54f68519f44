/*
 * Holds the cap on votes per option for an elimination poll.
 */
package se.tv4.tv4play.domain.model.content.poll

data class EliminationPollRules(
    val maxVotesPerOption: Int,
)
