package se.tv4.tv4play.domain.model.content.poll

interface SurveyPollOptionWithResults : SurveyPollOption {
    val percentage: Int
    val hasUserVoted: Boolean

    /** The same flag and share under the names the phone poll cell reads. */
    val hasUserVote: Boolean
        get() = hasUserVoted
    val voteCount: Int
        get() = percentage
}
