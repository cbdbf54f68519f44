package se.tv4.tv4play.api.vote

import se.tv4.tv4play.domain.model.content.poll.PollResult
import se.tv4.tv4play.domain.model.content.poll.PollVotes

/**
 * Interface for sending votes.
 */
interface VoteApi {
    /**
     * The signed-in user's votes in each of the given polls, by poll id.
     */
    suspend fun getUserVotes(pollIds: List<String>): Map<String, PollVotes>

    /**
     * The results (percentage per option) of each of the given polls, by poll id.
     */
    suspend fun getSurveyPollResults(pollIds: List<String>): Map<String, PollResult>

    /**
     * Save a vote on answer [optionId] in poll [pollId].
     *
     * @param pollId id of the poll
     * @param optionId id of the answer
     * @param noOfVotes how many votes to add
     */
    suspend fun castVote(pollId: String, optionId: String, noOfVotes: Int): PollVotes
}
