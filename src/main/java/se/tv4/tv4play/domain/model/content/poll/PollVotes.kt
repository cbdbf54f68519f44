/*
 * Pairs a poll id with raw vote counts per option, the map that withVotes takes.
 */
package se.tv4.tv4play.domain.model.content.poll

data class PollVotes(val pollId: Id, val noOfVotesByOptionId: Map<Id, Int>)
