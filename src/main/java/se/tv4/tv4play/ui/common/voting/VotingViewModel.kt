/*
 * Drives the voting screen through a VotingState LiveData, an ErrorState LiveData and a
 * VotingAction SharedFlow. An elimination poll is fetched into ShowContestants. Picking a
 * contestant moves the state into a confirm, login or budget-spent state. addVote raises the
 * pending vote count, and sendVotesToPoll submits it, ending in VotingSuccess or in the restored
 * confirm state plus an error. A separate clock-syncing coroutine watches trigger windows and
 * either opens voting or shows a countdown toaster, depending on the stored preference, and it
 * records each consumed trigger against pollId. votingVisible and pollId are shared by these
 * paths.
 */
package se.tv4.tv4play.ui.common.voting

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.Contestant
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.util.RequestState
import timber.log.Timber

class VotingViewModel constructor(
    private val api: PollApi,
    private val userStore: UserStore,
    private val pollStore: PollStore,
    private val pollService: PollService,
    trackingManager: TrackingManager
) : ViewModel() {
    companion object {

        /**
         * An empty pollId means no poll is known, so NotRunning is posted instead of a fetch. Both
         * paths use background colour 0.
         */
        fun refreshPoll(model: VotingViewModel) {
            if (model.pollId != "") {
                fetchEliminationPoll(model, model.pollId, backgroundColor = 0)
            } else {
                model.mutableState.postValue(VotingState.NotRunning(0))
            }
        }

        /**
         * Only one fetch runs at a time. A call made while fetchJob is set is dropped, not queued.
         * With silent set, the call only records id as pollId and returns before any network
         * request.
         */
        private fun fetchEliminationPoll(model: VotingViewModel, id: String, backgroundColor: Int = 0, silent: Boolean = false) {
            if (model.fetchJob == null) {
                model.fetchJob = model.viewModelScope.launch {
                    model.pollId = id

                    // Loading is skipped while contestants are already on screen, so a refresh
                    // replaces them without a loading state in between.
                    if (!silent && model.state.value !is VotingState.ShowContestants) {
                        model.mutableState.postValue(VotingState.Loading(backgroundColor))
                    }

                    if (silent) return@launch
                    try {
                        val poll = model.api.getPoll(id)
                        // Polls that are not EliminationPoll post nothing, so a Loading posted
                        // above stays.
                        if (poll is EliminationPoll) {
                            model.mutableState.postValue(VotingState.ShowContestants(eliminationPoll = poll, shouldRequestFocus = model.votingVisible))
                        }

                    } catch (ex: RemoteApiException) {
                        Timber.d(ex, "Failed to fetch poll $id")
                        // viewModelScope runs on the main dispatcher, which is why setValue can be
                        // used here.
                        model.errorLiveData.setValue(ErrorState.FetchPollError)
                    }

                }.also { job ->
                    job.invokeOnCompletion { model.fetchJob = null }
                }
            }
        }
    }

    /**
     * The job is cleared in invokeOnCompletion, whether it finished, failed or was cancelled, so
     * the next fetch can start.
     */
    private var fetchJob: Job? = null

    /**
     * The user id is read once, at construction. The value stays null until the store emits, and
     * later code treats null as "no stored preference".
     */
    val preferenceLiveData = pollStore
        .observePollPreference(
            userId = userStore.getUser().userId.id
        ).asLiveData()

    /**
     * Set by fetchEliminationPoll, read by refreshPoll and written into trigger consumption
     * records.
     */
    var pollId: String = ""

    val mutableState = MutableLiveData<VotingState?>()

    val state: LiveData<VotingState?> = mutableState
    val errorLiveData = MutableLiveData<ErrorState>()

    sealed class ErrorState {
        class NoError: ErrorState()
        object SendVotesError: ErrorState()
        object FetchPollError: ErrorState()
    }

    sealed class VotingState {
        data class Loading(val backgroundColor: Int) : VotingState()
        data class ShowPolls(val polls: List<Poll>): VotingState()
        data class ShowContestants(val eliminationPoll: EliminationPoll, val shouldRequestFocus: Boolean) : VotingState()
        data class NotRunning(val backgroundColor: Int) : VotingState()
        data class ShowSurveyOptions(
            val surveyPoll: SurveyPoll? = null,
            val selectedPollOption: SurveyPollOption? = null
        ) : VotingState()

        data class VotingConfirmNotLoggedIn(
            val eliminationPoll: EliminationPoll,
            val contestant: ActiveContestant
        ) : VotingState()

        data class VotingConfirm(
            val eliminationPoll: EliminationPoll,
            val contestant: ActiveContestant,
            val previousNumberOfVotes: Int,
            val addNumberOfVotes: Int
        ) : VotingState()

        data class VotingAllContestantBudgetSpent(
            val eliminationPoll: EliminationPoll,
            val contestant: ActiveContestant,
            val previousNumberOfVotes: Int,
        ) : VotingState()

        data class VotingSuccess(
            val eliminationPoll: EliminationPoll,
            val contestant: ActiveContestant,
            val previousNumberOfVotes: Int,
            val addNumberOfVotes: Int,
        ) : VotingState()

        data class ConfirmAutomaticOpen(
            val backgroundColor: Int = Color.TRANSPARENT
        ) : VotingState()
    }

    data class TrackingParams(
        val assetId: String? = null,
        val isStream: Boolean = false,
    )

    /**
     * Opens the vote on [contestant] of the shown elimination poll: a guest is asked to log in, a
     * contestant whose vote budget is spent says so, otherwise one new vote is proposed. Eliminated
     * contestants and other states are ignored.
     */
    fun onContestantSelected(contestant: Contestant) {
        val eliminationPoll = (state.value as? VotingState.ShowContestants)?.eliminationPoll ?: return
        val activeContestant = contestant as? ActiveContestant ?: return
        mutableState.postValue(
            when {
                !userStore.getUser().isNotEmpty() ->
                    VotingState.VotingConfirmNotLoggedIn(eliminationPoll, activeContestant)
                // Example: with maxVotesPerOption 5, a contestant at 5 votes gets the budget-spent
                // state, and one at 3 votes gets VotingConfirm(previous 3, add 1).
                eliminationPoll.rules.maxVotesPerOption <= activeContestant.numberOfVotes ->
                    VotingState.VotingAllContestantBudgetSpent(eliminationPoll, activeContestant, activeContestant.numberOfVotes)
                else -> VotingState.VotingConfirm(eliminationPoll, activeContestant, activeContestant.numberOfVotes, 1)
            }
        )
    }

    /**
     * Only a VotingConfirm is changed, by raising addNumberOfVotes by one. No upper limit is
     * checked here.
     */
    fun addVote() {
        val state = this.state.value

        when (state) {
            is VotingState.ShowSurveyOptions -> {}
            is VotingState.VotingConfirm -> {
                this.mutableState.postValue(
                    state.copy(addNumberOfVotes = state.addNumberOfVotes + 1)
                )
            }
            else -> {}
        }
    }

    private val _votingVisibleLiveData = MutableLiveData(false)

    /**
     * true while the voting panel counts as open. It sets shouldRequestFocus on fetched
     * contestants, blocks the toaster and blocks a repeat ShowVoting.
     */
    var votingVisible = false

    /**
     * ShowVoting is emitted once. It is not emitted again until toggleAutomaticVotingOpen or
     * onActionSelected sets votingVisible back to false.
     */
    private fun manageVotingAutomaticOpen() {
        if (!votingVisible) {
            this@VotingViewModel.votingVisible = true
            this@VotingViewModel.actions.tryEmit(VotingAction.ShowVoting)
        }
    }

    /**
     * Blocks a second toaster until the countdown of the first reaches zero.
     */
    private var toasterShown = false

    private var toasterFlow: Flow<Int>? = null

    private var toasterJob: Job? = null

    // Shows the toaster and hides it again after a ten second countdown.
    private fun showVotingToaster() {
        if (!votingVisible && !toasterShown) {
            toasterShown = true
            this.actions.tryEmit(VotingAction.ShowVotingToaster)

            // Emits 10, 9, …, 0 one second apart, so 0 arrives about ten seconds after the toaster
            // was shown.
            toasterFlow = flow {
                var count = 10
                emit(count)
                while (count > 0) {
                    delay(timeMillis = 1000)
                    emit(--count)
                }
            }

            toasterJob = viewModelScope.launch {
                toasterFlow?.collect {
                    if (it == 0) {
                        toasterShown = false
                        this@VotingViewModel.actions.tryEmit(VotingAction.HideVotingToaster)
                        // Cancelling its own job ends the collection after the hide has been
                        // emitted.
                        toasterJob?.cancel()
                    }
                }
            }
        }
    }

    /**
     * Live trigger windows. The list is emptied once an open date matches, so the same triggers
     * cannot fire again.
     */
    private val triggersFlow = MutableStateFlow<List<PollLiveTrigger>>(emptyList())
    val triggersState: StateFlow<List<PollLiveTrigger>> = triggersFlow

    private val nextOpenFlow = MutableStateFlow<Calendar?>(null)
    val nextOpenState: StateFlow<Calendar?> = nextOpenFlow

    /**
     * The argument is passed on as a video asset id. Every Success replaces the whole state with
     * ShowPolls, and failures are only logged. Collection lasts as long as viewModelScope.
     */
    fun startPollsMonitoring(pollId: String) {
        viewModelScope.launch {
            pollService.observeVideoAssetPolls(videoAssetId = pollId)
                .collect {
                    if (it is RequestState.Success) {
                        mutableState.postValue(VotingState.ShowPolls(polls = it.data.polls))
                    } else if (it is RequestState.Failure) {
                        Timber.d(it.error, "Failed to monitor polls")
                    }
                }
        }
    }

    /**
     * combine runs again whenever either flow changes. Example: a trigger from 20:00 to 20:05 with
     * an open date of 20:02 matches, so the triggers are cleared and 20:02 is passed on to
     * collect.
     */
    fun startPoolClockSyncing() {
        viewModelScope.launch {
            nextOpenFlow
                .combine(triggersFlow) {
                        openDate: Calendar?, triggers: List<PollLiveTrigger> ->
                    if (openDate == null || triggers.isEmpty()) return@combine null

                    // A trigger matches only when openDate falls strictly between its
                    // triggerTime and expirationTime. A date equal to either bound does not
                    // count.
                    val canBeTriggered = triggers
                        .count(
                            predicate = {
                                openDate.after(it.triggerTime) && openDate.before(it.expirationTime)
                            }
                        ) > 0

                    if (canBeTriggered) {
                        // Writing the empty list runs combine again, and that run yields null,
                        // which is dropped, so each match is handled once.
                        triggersFlow.value = emptyList()
                        openDate
                    } else {
                        // Null results are dropped by filterNotNull below.
                        null
                    }
                }
                .filterNotNull()
                .collect { openDate ->
                    val preference = preferenceLiveData.value
                    // The toaster is shown only when a preference is stored and says not to open.
                    // No stored preference, or one that allows it, opens voting automatically.
                    if (preference != null && !preference.shouldOpenAutomatically) {
                        showVotingToaster()
                    } else {
                        manageVotingAutomaticOpen()
                    }

                    // The consumption is stored under the current user and the current pollId,
                    // with the matched open date.
                    pollStore.insertTriggerConsumption(pollEntity = EliminationPollTriggerConsumptionEntity(
                        userId = userStore.getUser().userId.id,
                        pollId = this@VotingViewModel.pollId,
                        lastConsumedAt = openDate
                    ))
                }
        }
    }

    sealed class VotingAction {
        object ShowVoting : VotingAction()
        object HideVoting : VotingAction()
        object ShowVotingToaster : VotingAction()
        object HideVotingToaster : VotingAction()
        class ConfirmAutomaticOpen : VotingAction()
    }

    /**
     * Without replay, emissions made while nothing collects are lost. The one-slot buffer that
     * drops the oldest value keeps tryEmit from failing.
     */
    private val actions = MutableSharedFlow<VotingAction>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Only acts in VotingConfirm. Loading takes the poll's background colour string parsed with
     * Color.parseColor, or 0 when the poll has none.
     */
    fun sendVotesToPoll() {
        (state.value as? VotingState.VotingConfirm)?.let { votingConfirm: VotingState.VotingConfirm ->
            mutableState.postValue(VotingState.Loading(votingConfirm.eliminationPoll.backgroundColor?.let { Color.parseColor(it) } ?: 0 ))

            viewModelScope.launch {

                val currentConfirm = (state.value as? VotingState.VotingConfirm) ?: run { return@launch }

                val eliminationPoll = currentConfirm.eliminationPoll

                val contestant = currentConfirm.contestant
                try {
                    // The option is selected before the votes are confirmed, and both calls must
                    // succeed before VotingSuccess is posted.
                    pollService.selectOption(pollId = eliminationPoll.id, optionId = contestant.optionId)
                    pollService.confirmVoteForSelectedEliminationPoll(currentConfirm.addNumberOfVotes, currentConfirm.previousNumberOfVotes)
                } catch (ex: RemoteApiException){
                    Timber.d(ex, "Failed to confirm votes on poll")
                    errorLiveData.setValue(ErrorState.SendVotesError)
                    // Restoring the confirm state lets the user retry with the same vote counts.
                    mutableState.postValue(currentConfirm)
                    return@launch
                }

                // VotingSuccess is set only when both calls succeed; a RemoteApiException is
                // reported through errorLiveData and restores the confirm state.
                mutableState.postValue(VotingState.VotingSuccess(
                    eliminationPoll = eliminationPoll,
                    contestant = contestant,
                    previousNumberOfVotes = currentConfirm.previousNumberOfVotes,
                    addNumberOfVotes = currentConfirm.addNumberOfVotes
                ))
            }
        }
    }

    fun toggleAutomaticVotingOpen(
        open: Boolean,
        hideVoting: Boolean,
    ) {
        // The preference write runs on the IO dispatcher and is not awaited, so the hiding below
        // happens at once.
        viewModelScope.launch(context = Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                pollStore.upsertPollPreference(
                    pollPreferenceEntity = EliminationPollPreferenceEntity(
                        userId = userStore.getUser().userId.id,
                        shouldOpenAutomatically = open
                    )
                )
            }
        }

        if (hideVoting) {
            // The poll is refreshed before votingVisible is cleared, so a fetched ShowContestants
            // may still carry shouldRequestFocus true.
            Companion.refreshPoll(this@VotingViewModel)
            votingVisible = false
            this.actions.tryEmit(VotingAction.HideVoting)
        }
    }

    /**
     * The not-running / automatic-open screens' button: once a voting preference is stored, the
     * poll is refreshed and voting is hidden. Without a stored preference the click does nothing.
     */
    fun onActionSelected() {
        if (preferenceLiveData.value != null) {
            Companion.refreshPoll(this@VotingViewModel)
            votingVisible = false
            this.actions.tryEmit(VotingAction.HideVoting)
        }
    }
}
