package se.tv4.tv4play.domain.model.content.poll

/** A poll's live trigger, as the phone voting view model names it. */
typealias PollTrigger = PollLiveTrigger
