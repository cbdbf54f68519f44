/*
 * A poll option carrying a result percentage and a user-vote flag; each with method copies it
 * changing only that field, so votes and percentages may be applied in either order.
 */
package se.tv4.tv4play.domain.model.content.poll

data class SurveyPollOptionWithResultsImpl internal constructor(
    override val id: String,
    override val text: String?,
    private val image: SurveyPollOptionImages?,
    override val percentage: Int,
    override val hasUserVoted: Boolean,
) : SurveyPollOptionWithResults {

    override val images: SurveyPollOptionImages?
        get() = image

    override fun withVotes(votes: Int): SurveyPollOptionWithResultsImpl {
        return copy(hasUserVoted = votes > 0)
    }

    override fun withPercentage(percentage: Int): SurveyPollOptionWithResultsImpl {
        return copy(percentage = percentage)
    }

}
