/*
 * Pairs a poll option id with the contestant that option votes for.
 */
package se.tv4.tv4play.domain.model.content.poll

data class EliminationPollOption(
    val id: Id,
    val contestant: Contestant,
)
