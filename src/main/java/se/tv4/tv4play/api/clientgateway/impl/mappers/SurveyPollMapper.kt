/*
 * Converts a survey poll GraphQL fragment into the domain SurveyPoll. Missing optional texts
 * become empty strings, and options, images and result settings are mapped into nested domain
 * objects.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollConfiguration
import se.tv4.tv4play.domain.model.content.poll.SurveyPollImages
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionImages
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.SurveyPoll as SurveyPollFragment

/**
 * Each live trigger timestamp is passed to toPollLiveTrigger together with flightId and the poll
 * id. Timestamps for which it returns null are dropped, so liveTriggers can be shorter than the
 * source list. Options keep the fragment's order.
 */
fun SurveyPollFragment.toSurveyPoll(flightId: Int): SurveyPoll =
    SurveyPoll(
        id = id,
        status = status.toPollStatus(),

        title = title,
        subtitle = surveyPollSubtitle,
        inactiveTitle = inactiveTitle,
        inactiveSubtitle = inactiveSubtitle ?: "",
        resultTitle = resultTitle,
        resultSubtitle = resultSubtitle ?: "",
        buttonText = buttonText,
        color = color,
        endTime = endTime ?: "",

        liveTriggers = liveTriggerTimestamps.mapNotNull { toPollLiveTrigger(flightId, it, id) },
        vodTriggerTimes = vodTriggerTimes,
        options = options.map {
            // The option image is null when the fragment has none; otherwise only its 1:1 image is
            // used.
            SurveyPollOptionImpl(
                id = it.surveyPollOption.id,
                text = it.surveyPollOption.text,
                image = it.surveyPollOption.image?.let { image ->
                    SurveyPollOptionImages(
                        option1x1 = image.option1x1.image.toImageImpl()
                    )
                },
            )
        },
        image = image?.let { SurveyPollImages(it.main4x3.image.toImageImpl()) },
        resultConfiguration = SurveyPollConfiguration(
            enabled = resultConfiguration.surveyResultConfiguration.isResultPublic,
            // The gateway sets no minimum number of votes for showing results.
            minimumVotes = 0,
        )
    )
