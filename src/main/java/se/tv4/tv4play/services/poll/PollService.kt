package se.tv4.tv4play.services.poll

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.tv4play.domain.model.content.poll.Poll

interface PollService {
    /**
     * Returns only success or failure; the fetched polls are not part of the result.
     */
    suspend fun fetchPolls(page: Int, pageSize: Int): Result<Unit>
    suspend fun observePoll(pollId: String): Flow<Poll?>
    suspend fun observeResults(pollId: String): Flow<Poll?>
    suspend fun submitVote(pollId: String, pollOptionId: String): Result<Unit>

    fun selectPoll(pollId: String)
    fun selectOption(pollId: String, optionId: String)

    fun hasSelectedPoll(): Boolean

    /**
     * The state may be null, so callers must handle the absent case.
     */
    fun observeState(): StateFlow<PollsState?>
    fun getState(): PollsState?

    fun refreshPolls()
    fun clear()
}
