/*
 * Drives the voting UI in the player by turning poll service events and trigger timings into
 * one-shot VotingAction signals and sidebar state for the view. startMonitorPolls loads the live
 * triggers of a video asset's polls into activePolls. startPoolClockSyncing ticks a clock once a
 * second, and when a trigger is live it either opens the sidebar or shows a ten-second toaster,
 * depending on the stored user preference. Each handled trigger empties activePolls and is
 * recorded as consumed in the poll store. Both start methods must be called for triggers to fire,
 * and each call launches new collectors.
 */
package se.tv4.tv4play.ui.tv.player.voting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

class PlayerPollViewModel(
    val pollService: PollService,
    val pollStore: PollStore,
    val userStore: UserStore,
) : ViewModel() {

    sealed class VotingAction {
        object HideVoting : VotingAction()
        object HideVotingToaster : VotingAction()
        object ShowVoting : VotingAction()
        object ShowVotingToaster : VotingAction()
        object ConfirmAutomaticOpen : VotingAction()
    }

    private var toasterJob: Job? = null
    private var toasterFlow: Flow<Int>? = null

    val uiEventState = MutableLiveState<PollUiEvent?>(null)

    /**
     * With no replay, one buffer slot and DROP_OLDEST, tryEmit always succeeds, but a collector
     * that subscribes late misses earlier actions.
     */
    private val votingActions = MutableSharedFlow<VotingAction>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val votingActionsView: SharedFlow<VotingAction> = votingActions

    private val votingSidebarOpen = MutableLiveState(false)
    val votingSidebarLiveData = votingSidebarOpen.liveData

    private val toasterVisible = MutableLiveState(false)

    /**
     * The user id is read once, at construction, so this flow stays bound to that user.
     */
    val preferenceLiveData =
        pollStore.observePollPreference(
            userStore.getUser().userId.id
        ).asLiveData()

    private val currentTime = MutableStateFlow<Calendar?>(null)
    val currentTimeFlow: StateFlow<Calendar?> = currentTime

    private val activePolls = MutableStateFlow<List<PollLiveTrigger>>(emptyList())
    val activePollsFlow: StateFlow<List<PollLiveTrigger>> = activePolls

    init {
        viewModelScope.launch {
            // A Polls event with exactly one poll is not shown as a list. That poll is selected
            // directly instead, and uiEventState keeps its old value for this event.
            pollService.observeState().collect { uiState ->
                if (uiState is PollUiEvent.Polls && uiState.polls.size == 1) {
                    pollService.selectPoll(uiState.polls.first().id)
                } else {
                    uiEventState.value = uiState
                }
            }
        }
    }

    /**
     * True when the current user has no stored preference, meaning they have not yet chosen
     * whether polls open automatically.
     */
    suspend fun userNeedsToDecideUponAutomaticPollOpening(): Boolean =
        pollStore.getPollPreference(
            userStore.getUser().userId.id
        ) == null

    fun closeVotingSidebar() {
        viewModelScope.launch {
            // Closing waits until the user makes that choice. The view gets ConfirmAutomaticOpen,
            // and the sidebar stays marked as open.
            if (userNeedsToDecideUponAutomaticPollOpening()) {
                votingActions.tryEmit(VotingAction.ConfirmAutomaticOpen)
            } else {
                votingActions.tryEmit(VotingAction.HideVoting)
                pollService.refreshPolls()
                votingSidebarOpen.value = false
            }
        }
    }

    fun startMonitorPolls(pollId: String) {
        viewModelScope.launch {
            pollService.observeVideoAssetPolls(pollId).collect { pollState ->
                if (pollState is RequestState.Success) {
                    // Flattens the live triggers of every poll in a successful response, while
                    // loading and error states leave activePolls unchanged.
                    val triggers = mutableListOf<PollLiveTrigger>()
                    pollState.data.polls.forEach { poll ->
                        triggers.addAll(poll.liveTriggers)
                    }
                    activePolls.tryEmit(triggers)
                }
            }
        }
    }

    fun startPoolClockSyncing() {
        viewModelScope.launch {
            // The clock the triggers are matched against moves on once a second
            while (true) {
                currentTime.value = Calendar.getInstance()
                delay(1000)
            }
        }
        viewModelScope.launch {
            // Of the triggers live at the current time, take the latest per poll and pick the earliest-starting one
            combine(currentTime, activePolls) { now, polls ->
                if(now == null) {
                    null
                } else {
                    // Both bounds are exclusive. For example, at 12:06, with unexpired triggers A
                    // (poll 1, 12:00), B (poll 1, 12:05) and C (poll 2, 12:02), poll 1 yields B
                    // and poll 2 yields C, and C is picked because it starts earlier.
                    polls.filter { now.after(it.triggerTime) && now.before(it.expirationTime) }
                        .groupBy { it.pollId }
                        .mapNotNull { it.value.maxByOrNull { trigger -> trigger.triggerTime } }
                        .sortedBy { it.triggerTime }
                        .firstOrNull()
                }
            }.filterNotNull().collect { trigger ->
                activePolls.value = emptyList()
                // activePolls has just been emptied, so a trigger set fires once until the
                // monitoring collector emits again. Only an explicit shouldOpenAutomatically of
                // false leads to the toaster, while a missing preference or true opens the sidebar
                // on the trigger's poll.
                if (pollStore.getPollPreference(userStore.getUser().userId.id)?.shouldOpenAutomatically == false) {
                    // No toaster is shown while the sidebar or another toaster is up, but the
                    // trigger is still recorded as consumed below.
                    if (!votingSidebarOpen.value && !toasterVisible.value) {
                        toasterVisible.value = true
                        votingActions.tryEmit(VotingAction.ShowVotingToaster)
                        // Counts down from 10, one step per second
                        toasterFlow = flow {
                            var time = 10
                            emit(time)
                            while (time > 0) {
                                delay(1000)
                                time--
                                emit(time)
                            }
                        }
                        // When the countdown reaches 0, the toaster is hidden and the job cancels
                        // itself.
                        toasterJob = viewModelScope.launch {
                            toasterFlow?.collect {
                                if (it == 0) {
                                    toasterVisible.value = false
                                    votingActions.tryEmit(VotingAction.HideVotingToaster)
                                    toasterJob?.cancel()
                                }
                            }
                        }
                    }
                } else {
                    pollService.selectPoll(trigger.pollId)
                    votingActions.tryEmit(VotingAction.ShowVoting)
                    votingSidebarOpen.value = true
                }
                // Stored for every handled trigger, whichever branch ran, using the trigger's
                // start time as the consumption time.
                pollStore.insertTriggerConsumption(
                    EliminationPollTriggerConsumptionEntity(
                        userId = userStore.getUser().userId.id,
                        pollId = trigger.pollId,
                        lastConsumedAt = trigger.triggerTime
                    )
                )
            }
        }
    }
}
