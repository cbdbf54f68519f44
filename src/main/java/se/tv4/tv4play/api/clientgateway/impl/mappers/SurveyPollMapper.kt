package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollConfiguration
import se.tv4.tv4play.domain.model.content.poll.SurveyPollImages
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionImages
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.SurveyPoll as SurveyPollFragment

/**
 * flightId only feeds live-trigger mapping. Triggers that toPollLiveTrigger maps to null are
 * dropped. A missing inactiveSubtitle, resultSubtitle or endTime becomes "" rather than null.
 */
fun SurveyPollFragment.toSurveyPoll(flightId: Int): SurveyPoll =
    SurveyPoll(
        id = contentId,
        status = status.toPollStatus(),

        title = title,
        subtitle = subtitle,
        inactiveTitle = inactiveTitle,
        inactiveSubtitle = inactiveSubtitle ?: "",
        resultTitle = resultTitle,
        resultSubtitle = resultSubtitle ?: "",
        buttonText = buttonText,
        color = color,
        endTime = endTime ?: "",

        liveTriggers = liveTriggers.mapNotNull { toPollLiveTrigger(flightId, it, contentId) },
        vodTriggerTimes = vodTriggerTimes,
        options = options.map {
            // An option without an image gets null images. Only the 1x1 image is mapped.
            SurveyPollOptionImpl(
                id = it.surveyPollOption.contentId,
                text = it.surveyPollOption.text,
                image = it.surveyPollOption.image?.let { image ->
                    SurveyPollOptionImages(
                        option1x1 = image.option1x1Image.fragment.toImageImpl()
                    )
                },
            )
        },
        image = image?.let { SurveyPollImages(it.main4x3.fragment.toImageImpl()) },
        resultConfiguration = SurveyPollConfiguration(
            enabled = resultConfiguration.fragment.showResults,
            minimumVotes = resultConfiguration.fragment.minimumVotes,
        )
    )
