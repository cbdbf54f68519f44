package se.tv4.tv4play.domain.model.content.poll

/**
 * The derived flags below are computed once per instance and are not part of equals. The with*
 * methods return copies, so these flags are evaluated again.
 */
data class SurveyPoll(
    override val id: String,
    val status: PollStatus,
    override val liveTriggers: List<PollLiveTrigger>,
    val vodTriggerTimes: List<Any>,
    override val title: String,
    val subtitle: String?,
    val inactiveTitle: String,
    val inactiveSubtitle: String?,
    val resultTitle: String?,
    val resultSubtitle: String?,
    val buttonText: String?,
    val color: String?,
    val endTime: String?,
    val image: SurveyPollImages?,
    val options: List<SurveyPollOption>,
    val resultConfiguration: SurveyPollConfiguration,
) : Poll {
    /**
     * Whether to display the results.
     */
    val showResults = resultConfiguration.enabled &&
        (options.any { it is SurveyPollOptionWithResults && it.hasUserVoted } || status == PollStatus.COMPLETE)

    /**
     * Whether to display voting views.
     */
    val isVotingOpen = status == PollStatus.ACTIVE && !showResults

    /**
     * Whether the poll is completed and isn't configured to show the results.
     */
    val isCompleteWithoutResults = status == PollStatus.COMPLETE && !resultConfiguration.enabled

    /**
     * Whether the user should see the default result views instead.
     *
     * True when the poll is complete, results are enabled and no option has a percentage above zero.
     */
    val hasResultVotes = status == PollStatus.COMPLETE && resultConfiguration.enabled &&
        options.none { option ->
            option is SurveyPollOptionWithResults && option.percentage > 0
        }

    override fun withLiveTriggers(validTriggers: List<PollLiveTrigger>): Poll {
        return copy(liveTriggers = validTriggers)
    }

    /**
     * Every option becomes a results option. Ids missing from the map count as 0 votes, so those
     * options get hasUserVoted false.
     */
    override fun withVotes(noOfVotesByOptionId: Map<String, Int>): Poll {
        val optionsWithUserVote = options.map { option ->
            option.withVotes(noOfVotesByOptionId[option.id] ?: 0)
        }
        return copy(options = optionsWithUserVote)
    }

    /**
     * Ids missing from the map get 0 percent. Options that already hold results keep their
     * hasUserVoted flag, while plain options get false.
     */
    fun withPercentages(percentagesByOptionId: Map<String, Int>): SurveyPoll {
        val optionsWithPercentages = options.map { option ->
            option.withPercentage(percentagesByOptionId[option.id] ?: 0)
        }
        return copy(options = optionsWithPercentages)
    }
}
