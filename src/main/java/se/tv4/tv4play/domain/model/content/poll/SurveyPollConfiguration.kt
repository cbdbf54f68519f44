package se.tv4.tv4play.domain.model.content.poll

/** Whether a survey poll shows its results, and from how many votes. */
data class SurveyPollConfiguration(
    val enabled: Boolean,
    val minimumVotes: Int,
)
