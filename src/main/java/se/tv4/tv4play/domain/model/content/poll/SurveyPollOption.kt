package se.tv4.tv4play.domain.model.content.poll

/** An answer of a survey poll; voting on it or learning its share turns it into an option with results. */
interface SurveyPollOption {
    val id: Id
    val text: String?
    val images: SurveyPollOptionImages?

    fun withVotes(votes: Int): SurveyPollOptionWithResults

    fun withPercentage(percentage: Int): SurveyPollOptionWithResults
}
