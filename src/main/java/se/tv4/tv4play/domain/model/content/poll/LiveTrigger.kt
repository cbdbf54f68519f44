package se.tv4.tv4play.domain.model.content.poll

/** A poll's live trigger, as Poll names it. */
typealias LiveTrigger = PollLiveTrigger
