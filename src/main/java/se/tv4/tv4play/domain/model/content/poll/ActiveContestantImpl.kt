/*
 * Immutable contestant that also carries its option id, vote count and the confirmation and
 * thank-you actions.
 */
package se.tv4.tv4play.domain.model.content.poll

data class ActiveContestantImpl(
    override val name: String,
    override val shortName: String,
    override val avatar: String,
    override val confirmation: ContestantAction,
    override val thankYou: ContestantAction,
    override val numberOfVotes: Int,
    override val optionId: String,
) : ActiveContestant {
    /**
     * Returns a new instance with only the count replaced, so the original stays unchanged.
     */
    override fun withNumberOfVotes(numberOfVotes: Int) = copy(numberOfVotes = numberOfVotes)
}
