package se.tv4.tv4play.api.clientgateway

interface PollApi {
    /**
     * Each poll call may return null, and callers must handle every missing result.
     */
    suspend fun getPoll(pollId: String): PollDto?
    suspend fun submitPollAnswer(optionId: String): PollOptionDto?
    suspend fun getPollResults(pollId: String): PollResultDto?
}
