/*
 * A survey option with its vote share in percent and whether this user voted for it.
 */
package se.tv4.tv4play.domain.model.content.poll

interface SurveyPollOptionWithResults : SurveyPollOption {
    val percentage: Int
    val hasUserVoted: Boolean
}
