package se.tv4.tv4play.domain.model.content.poll

/** A poll's or a poll option's id, as the backends give it. */
typealias Id = String
