/*
 * Fetches the polls for a program or a video asset every 15 seconds, merges in cached user votes
 * and rounded survey percentages, and drops live triggers the user has already consumed. The
 * merged list, the selected poll and option ids, and a StateFlow of PollUiEvent are shared state
 * that every method reads or writes. selectPoll and selectOption only find polls already loaded by
 * the monitor loop, and they set the selection that the confirm methods then vote on. After a
 * vote, the returned counts are cached, the matching poll is replaced in the list and a success
 * event is published.
 */
package se.tv4.tv4play.services.poll.impl

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.vote.VoteApi
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.domain.model.content.poll.PollResult
import se.tv4.tv4play.domain.model.content.poll.PollVotes
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.poll.PollsState
import se.tv4.tv4play.services.util.RequestState
import timber.log.Timber

public class PollServiceImpl public constructor(
    private val api: PollApi,
    private val voteApi: VoteApi,
    private val userStore: UserStore,
    private val pollStore: PollStore,
    private val ioDispatcher: CoroutineDispatcher
) : PollService {
    /**
     * While this is non-null, the monitor loop stops overwriting the UI state with the plain poll
     * list, so a selection screen stays visible across refreshes.
     */
    private var selectedPollId: String? = null
    private var selectedOptionId: String? = null
    /**
     * Replaced as a whole on each monitor cycle and patched per poll after a vote; every lookup
     * and replacement locks on this list.
     */
    private val polls = mutableListOf<Poll>()
    /**
     * The monitor only fetches votes for ids missing here, so an entry changes only when a vote is
     * cast or clear() empties the map.
     */
    private val votesByPollId = mutableMapOf<String, PollVotes>()
    /**
     * Filled once per survey poll id by the monitor, and refreshed on each survey vote when
     * results are enabled.
     */
    private val resultsByPollId = mutableMapOf<String, PollResult>()
    private val mutableUiState =
        MutableStateFlow<PollUiEvent>(PollUiEvent.Disabled())
    private val uiState: StateFlow<PollUiEvent> = mutableUiState

    /**
     * The id is stored before the lookup because findSelectedPoll reads the field; if no poll
     * matches, the id stays set and the state is left unchanged.
     */
    override fun selectPoll(pollId: String) {
        selectedPollId = pollId
        when (val poll = findSelectedPoll()) {
            is EliminationPoll -> mutableUiState.value = PollUiEvent.SelectEliminationContestantOption(poll)
            is SurveyPoll -> mutableUiState.value = PollUiEvent.SelectSurveyPollOption(poll, null)
            else -> Timber.wtf("Could not find poll $pollId")
        }
    }

    override suspend fun observeVideoAssetPolls(videoAssetId: String): Flow<RequestState<PollsState>> =
        monitorPollsInternal(videoId = videoAssetId)

    /**
     * Emits Disabled now and Polls 100 ms later on the caller's Looper. On a thread without a
     * Looper it returns after Disabled, so no Polls event is posted.
     */
    override fun refreshPolls() {
        selectedPollId = null
        selectedOptionId = null
        mutableUiState.value = PollUiEvent.Disabled()
        // The lambda reads polls when it runs, so it shows the list as it is 100 ms later, not at
        // call time.
        Handler(Looper.myLooper() ?: return).postDelayed({ mutableUiState.value = PollUiEvent.Polls(polls) }, 100)
    }

    override fun clear() {
        selectedPollId = null
        selectedOptionId = null
        polls.clear()
        votesByPollId.clear()
        resultsByPollId.clear()
        mutableUiState.value = PollUiEvent.Disabled()
    }

    /**
     * Does nothing unless the given ids equal the current selection and the poll is a loaded
     * SurveyPoll that contains the option.
     */
    override suspend fun confirmVoteForSelectedSurveyPoll(pollId: String, optionId: String) {
        withContext(ioDispatcher) {
            if (selectedPollId == pollId && selectedOptionId == optionId) {
                val poll = findSelectedPoll() as? SurveyPoll ?: return@withContext
                val option = poll.options.firstOrNull { it.id == selectedOptionId } ?: return@withContext

                // Always casts one vote; if this throws, no cached or shown state has changed yet.
                val votes = voteApi.castVote(
                    pollId = selectedPollId ?: throw RemoteApiException("Selected poll ID is null"),
                    optionId = option.id,
                    noOfVotes = 1
                )
                votesByPollId[votes.pollId] = votes
                var surveyPoll = poll.withVotes(votes.noOfVotesByOptionId) as SurveyPoll

                // Percentages are rounded with roundToInt, for example 33.5 becomes 34 and 66.4
                // becomes 66; a missing result entry gives an empty map.
                if (poll.resultConfiguration.enabled) {
                    val results = voteApi.getSurveyPollResults(listOf(poll.id))
                    resultsByPollId += results
                    val resultsPercentageByOptionId =
                        results[poll.id]?.percentageByOptionId?.mapValues { it.value.roundToInt() } ?: emptyMap()
                    surveyPoll = surveyPoll.withPercentages(resultsPercentageByOptionId) as SurveyPoll
                }

                // If a monitor cycle has already replaced the list and the poll is gone, the
                // update is dropped, but the success event is still published.
                synchronized(polls) {
                    val pollIndex = polls.indexOfFirst { it.id == poll.id }
                    if (pollIndex >= 0) polls[pollIndex] = surveyPoll
                }
                mutableUiState.value = PollUiEvent.SurveyVoteSuccess(surveyPoll, option)
            }
        }
    }

    /**
     * True when several polls are listed, when the single poll is on an option-selection screen,
     * or when there are no polls; for example, one poll shown as a Polls event gives false.
     */
    override fun hasSelectedPoll(): Boolean {
        return polls.size > 1 && mutableUiState.value is PollUiEvent.Polls
                || (polls.size == 1
                && (mutableUiState.value is PollUiEvent.SelectEliminationContestantOption
                || mutableUiState.value is PollUiEvent.SelectSurveyPollOption))
                || polls.isEmpty()
    }

    override suspend fun observeProgramPolls(programId: String): Flow<RequestState<PollsState>> =
        monitorPollsInternal(programId = programId)

    /**
     * Uses only the stored selection and throws RemoteApiException unless it resolves to an
     * ActiveContestant in a loaded EliminationPoll. budgetLeft is only passed on to the event.
     */
    override suspend fun confirmVoteForSelectedEliminationPoll(voteCount: Int, budgetLeft: Int) {
        withContext(ioDispatcher) {
            val poll = findSelectedPoll() as? EliminationPoll
            val contestant = poll?.options
                ?.firstOrNull { it.id == selectedOptionId }
                ?.contestant as? ActiveContestant
            if (contestant == null || poll == null) {
                throw RemoteApiException("No poll or contestant found.")
            }

            val votes = voteApi.castVote(
                pollId = selectedPollId ?: throw RemoteApiException("Selected poll ID is null"),
                optionId = selectedOptionId ?: throw RemoteApiException("Selected option ID is null"),
                noOfVotes = voteCount
            )
            votesByPollId[votes.pollId] = votes
            val eliminationPoll = poll.withVotes(votes.noOfVotesByOptionId) as EliminationPoll

            synchronized(polls) {
                val pollIndex = polls.indexOfFirst { it.id == poll.id }
                if (pollIndex >= 0) polls[pollIndex] = eliminationPoll
            }
            mutableUiState.value =
                PollUiEvent.EliminationVoteSuccess(eliminationPoll, contestant, budgetLeft, voteCount)
        }
    }

    /**
     * The selection fields are read without the list lock, so they can belong to a different
     * moment than a concurrent list update.
     */
    override fun getState(): PollsState {
        return PollsState(
            selectedPollId = selectedPollId,
            polls = polls,
            selectedPollOptionId = selectedOptionId
        )
    }

    override fun observeState(): StateFlow<PollUiEvent> {
        return uiState
    }

    /**
     * selectedPollId is set before any check, so it stays set even when the option is rejected.
     */
    override fun selectOption(pollId: String, optionId: String) {
        selectedPollId = pollId
        when (val poll = findSelectedPoll()) {
            is EliminationPoll -> {
                // Only options whose contestant is an ActiveContestant can be selected; otherwise
                // the previous selectedOptionId is kept.
                val contestant = poll.options
                    .firstOrNull { it.id == optionId }
                    ?.contestant as? ActiveContestant
                if (contestant == null) {
                    Timber.wtf("Could not find contestant $optionId in poll ${poll.id}")
                    return
                }
                selectedOptionId = optionId
                // The login check comes before the budget check; for example, with
                // maxVotesPerOption 10 and 10 votes already given, a logged-in user gets
                // VoteBudgetSpentOnPoll.
                mutableUiState.value = when {
                    !userStore.getUser().isNotEmpty() -> PollUiEvent.LoginToVoteOnEliminationPoll(poll, contestant)
                    poll.rules.maxVotesPerOption <= contestant.numberOfVotes ->
                        PollUiEvent.VoteBudgetSpentOnPoll(poll, contestant, contestant.numberOfVotes)
                    else -> PollUiEvent.VoteOnEliminationPoll(poll, contestant)
                }
            }
            is SurveyPoll -> {
                val option = poll.options.firstOrNull { it.id == optionId }
                if (option != null) {
                    when {
                        // Choosing the option that is already selected works as a toggle:
                        // refreshPolls clears the selection and shows the list again.
                        selectedPollId == poll.id && selectedOptionId == optionId -> refreshPolls()
                        userStore.getUser().isNotEmpty() -> {
                            selectedOptionId = optionId
                            mutableUiState.value = PollUiEvent.SelectSurveyPollOption(poll, option)
                        }
                        else -> {
                            // For anonymous users the selection is cleared, so the monitor loop
                            // resumes publishing the poll list.
                            selectedPollId = null
                            selectedOptionId = null
                            mutableUiState.value = PollUiEvent.LoginToVoteOnSurveyPoll(poll, option)
                        }
                    }
                } else {
                    Timber.wtf("Could not find option $optionId in poll ${poll.id}")
                }
            }
            else -> Timber.wtf("Could not find poll $pollId")
        }
    }

    /**
     * Returns null when nothing is selected or when the selected id is not in the current list.
     */
    private fun findSelectedPoll(): Poll? {
        return synchronized(polls) { polls.firstOrNull { it.id == selectedPollId } }
    }

    // Keeps only the live triggers that start after the user's stored trigger consumption for this poll
    private suspend fun removeExpiredPollTriggers(poll: Poll): List<PollLiveTrigger> {
        val liveTriggers = poll.liveTriggers
        // With no stored consumption every trigger is kept; the comparison is strict, so a trigger
        // at exactly lastConsumedAt is dropped.
        val triggerConsumption = pollStore.getTriggerConsumption(userStore.getUser().userId.id, poll.id)
        return if (triggerConsumption != null) {
            liveTriggers.filter { trigger -> trigger.triggerTime > triggerConsumption.lastConsumedAt }
        } else {
            liveTriggers
        }
    }

    /**
     * programId wins if both ids are given. With neither, the RuntimeException is not caught by
     * the RemoteApiException handler and ends the flow.
     */
    private fun monitorPollsInternal(
        programId: String? = null,
        videoId: String? = null
    ): Flow<RequestState<PollsState>> {
        return flow {
            // Each cycle fetches, merges, updates shared state and emits, then waits 15 seconds,
            // including after a failure, until the collector is cancelled.
            while (currentCoroutineContext().isActive) {
                try {
                    val pollList = when {
                        programId != null -> api.getProgramAssetPolls(programId)
                        videoId != null -> api.getVideoAssetPolls(videoId)
                        else -> throw RuntimeException("Method should receive either a programId or a videoAssetId")
                    }

                    // Anonymous users skip fetching votes and results
                    if (userStore.getUser().isNotEmpty()) {
                        val pollIdsToFetchVotes = pollList
                            .map { it.id }
                            .filterNot { votesByPollId.containsKey(it) }

                        // A failure to fetch votes is only logged, but a failure in
                        // getSurveyPollResults below reaches the outer catch and skips this
                        // cycle's list update.
                        try {
                            val fetchedVotes = voteApi.getUserVotes(pollIdsToFetchVotes)
                            votesByPollId += fetchedVotes
                        } catch (e: RemoteApiException) {
                            //We dont have to crash in case of failure to fetch votes, just log the issue and continue monitoring
                            Timber.w(e, "Failed to update polls with votes $pollIdsToFetchVotes")
                        }

                        // Only survey polls with results enabled and no cached result are
                        // requested.
                        val pollIdsToFetchResults = pollList
                            .filter { it is SurveyPoll && it.resultConfiguration.enabled }
                            .map { it.id }
                            .filterNot { resultsByPollId.containsKey(it) }

                        val updatedResults = voteApi.getSurveyPollResults(pollIdsToFetchResults)
                        resultsByPollId += updatedResults
                    }

                    // Rebuilds each poll in three passes: vote counts (empty map if none cached),
                    // survey percentages, then unconsumed live triggers.
                    val newPolls = pollList
                        .map { poll ->
                            val votes = votesByPollId[poll.id]
                            poll.withVotes(votes?.noOfVotesByOptionId ?: emptyMap())
                        }
                        .map { poll ->
                            if (poll is SurveyPoll) {
                                val results = resultsByPollId[poll.id]
                                poll.withPercentages(results?.percentageByOptionId?.mapValues { it.value.roundToInt() } ?: emptyMap())
                            } else {
                                poll
                            }
                        }
                        .map { it.withLiveTriggers(removeExpiredPollTriggers(it)) }

                    synchronized(polls) {
                        polls.clear()
                        polls.addAll(newPolls)
                    }

                    // Only pushes the list event when nothing is selected, so an open vote screen
                    // is not replaced.
                    if (selectedPollId == null) {
                        mutableUiState.value = PollUiEvent.Polls(newPolls)
                    }
                    // distinctUntilChanged below drops a Success equal to the previous emission,
                    // so an unchanged cycle reaches collectors only once.
                    emit(RequestState.Success(PollsState(selectedPollId, newPolls, selectedOptionId)))
                } catch (e: RemoteApiException) {
                    emit(RequestState.Failure("Failed to monitor polls", e))
                }
                delay(15_000)
            }
        }.distinctUntilChanged().flowOn(ioDispatcher)
    }

    companion object
}
