package se.tv4.tv4play.domain.model.content.poll

/** The survey option a user picked, as the phone voting view model names it. */
typealias PollOption = SurveyPollOption
