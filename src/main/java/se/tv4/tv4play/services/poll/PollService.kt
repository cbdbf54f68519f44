package se.tv4.tv4play.services.poll

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.tv4play.services.util.RequestState

interface PollService {
    /**
     * Polls of the video asset [videoAssetId] every 15 seconds while collected.
     */
    suspend fun observeVideoAssetPolls(videoAssetId: String): Flow<RequestState<PollsState>>

    /**
     * Polls of the program [programId] every 15 seconds while collected.
     */
    suspend fun observeProgramPolls(programId: String): Flow<RequestState<PollsState>>

    suspend fun confirmVoteForSelectedSurveyPoll(pollId: String, optionId: String)
    suspend fun confirmVoteForSelectedEliminationPoll(voteCount: Int, budgetLeft: Int)

    fun selectPoll(pollId: String)
    fun selectOption(pollId: String, optionId: String)

    fun hasSelectedPoll(): Boolean

    fun observeState(): StateFlow<PollUiEvent>
    fun getState(): PollsState

    fun refreshPolls()
    fun clear()
}
