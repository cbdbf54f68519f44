package se.tv4.tv4play.api.vote

/**
 * Interface for sending votes.
 */
interface VoteApi {
    /**
     * Submits the given votes.
     */
    suspend fun submitVotes(votes: ArrayList<String>)

    /**
     * Removes the specified votes.
     */
    suspend fun removeVotes(votes: List<String>)

    /**
     * Save a vote on answer [answerId] in poll [pollId].
     *
     * @param pollId id of the poll
     * @param answerId id of the answer
     */
    suspend fun castVote(pollId: String, answerId: String, fingerprintId: Int)
}
