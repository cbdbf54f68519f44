/*
 * Pairs a poll id with a percentage for each option id.
 */
package se.tv4.tv4play.domain.model.content.poll

data class PollResult(val pollId: Id, val percentageByOptionId: Map<Id, Double>)
