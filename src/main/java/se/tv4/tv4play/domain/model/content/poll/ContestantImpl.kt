/*
 * Contestant with names, avatar and two actions, but no option id or vote count.
 */
package se.tv4.tv4play.domain.model.content.poll

data class ContestantImpl(
    override val name: String,
    override val shortName: String,
    override val avatar: String,
    val confirmation: ContestantAction,
    val thankYou: ContestantAction
) : Contestant
