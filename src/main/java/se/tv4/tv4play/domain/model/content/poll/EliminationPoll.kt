/*
 * Elimination poll that keeps its options, rules, colours and eliminated contestants together. Its
 * update methods never mutate the poll and always return a modified copy instead. withVotes walks
 * every option and refreshes the vote count of active contestants from a map keyed by option id,
 * passing other contestants through unchanged.
 */
package se.tv4.tv4play.domain.model.content.poll

data class EliminationPoll(
    override val id: String,
    val status: PollStatus,
    override val liveTriggers: List<PollLiveTrigger>,
    override val title: String,
    val subtitle: String?,
    val options: List<EliminationPollOption>,
    val rules: EliminationPollRules,
    val backgroundColor: String?,
    val accentColor: String?,
    val eliminatedContestants: List<Contestant>
) : Poll {
    /**
     * Replaces the whole trigger list and copies every other field as is.
     */
    override fun withLiveTriggers(validTriggers: List<PollLiveTrigger>): Poll {
        return copy(liveTriggers = validTriggers)
    }

    override fun withVotes(noOfVotesByOptionId: Map<Id, Int>): Poll {
        // An option whose id is missing from the map gets 0; for options a and b with the map
        // {a=5}, the counts become 5 and 0.
        val optionsWithVotes = options.map { eliminationPollOption ->
            val contestant =
                when (val contestant = eliminationPollOption.contestant) {
                    is ActiveContestant -> contestant.withNumberOfVotes(
                        numberOfVotes = noOfVotesByOptionId[eliminationPollOption.id] ?: 0
                    ) ?: eliminationPollOption.contestant
                    else -> eliminationPollOption.contestant
                }
            // Only the contestant changes, and map keeps the original option order.
            eliminationPollOption.copy(contestant = contestant)
        }
        return copy(options = optionsWithVotes)
    }
}
