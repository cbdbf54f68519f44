/*
 * Loads one channel and its programme guide, then publishes both, together with a loading flag,
 * through two live states for the view. loadChannel starts a coroutine that fetches the channel
 * and publishes it with the previously shown EPG list. That coroutine then launches a second one,
 * which fetches the EPG around selectedDate and publishes the new list. selectedDate and
 * selectedChannel are shared between both steps, and each new load cancels the previous channel
 * job and, once its channel has arrived, the previous EPG job.
 */
package se.tv4.tv4play.ui.tv.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.domain.model.content.channel.BasicChannel
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState.Companion.LoadingState
import timber.log.Timber
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

class TvChannelsTableauViewModel(
    private val channelApi: ChannelApi
) : ViewModel() {
    /**
     * Starts with both fields null. Each load replaces the whole state and carries over the field
     * it did not fetch.
     */
    private val mutableTableauState: MutableLiveState<TableauListState> =
        MutableLiveState<TableauListState>(TableauListState(null, null))
    val tableauState: MutableLiveState<TableauListState> =
        mutableTableauState

    private val mutableLoadingState: MutableLiveState<ChannelTableauPageLoadingState> =
        MutableLiveState<ChannelTableauPageLoadingState>(ChannelTableauPageLoadingState(LoadingState.IDLE))
    val loadingState: MutableLiveState<ChannelTableauPageLoadingState> = mutableLoadingState

    /**
     * Read when a load starts; if it is null, loadChannel fills in the current Helsinki time.
     */
    var selectedDate: Date? = null
    var selectedChannel: BasicChannel? = null

    private var epgJob: Job? = null
    private var channelJob: Job? = null

    /**
     * Either field stays null until its first successful load.
     */
    data class TableauListState(
        val channel: BasicChannel?,
        val epgItems: List<EpgItem>?
    )

    /**
     * Loads [channelId] and its programmes around the selected date (today when none is selected).
     * A running load is cancelled first.
     */
    fun loadChannel(channelId: String) {
        if (selectedDate == null) {
            selectedDate = DateTimeUtils.helsinkiCalendar().time
        }
        /**
         * This only stops a channel fetch still in progress. An EPG job that fetch already
         * launched runs on its own in viewModelScope and is cancelled later, by the next
         * loadChannelAndEpg.
         */
        channelJob?.cancel()
        channelJob = viewModelScope.launch {
            try {
                loadChannelAndEpg(channelId)
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch channel $channelId")
            }
        }
    }

    private suspend fun loadChannelAndEpg(channelId: String) {
        try {
            selectedChannel = channelApi.getBasicChannel(channelId)
            val currentState = tableauState.value!!
            // Keeps the EPG list already shown, so the new channel appears before its programmes
            // load.
            mutableTableauState.value = TableauListState(selectedChannel, currentState.epgItems)
            selectedChannel?.let {
                // The previous EPG job is cancelled only after the new channel has loaded.
                if (epgJob != null) {
                    epgJob?.cancel()
                    epgJob = null
                }
                selectedDate?.let {
                    // The date is copied into a calendar now, so a later change to selectedDate
                    // does not alter this request.
                    val helsinkiCal = DateTimeUtils.helsinkiCalendar().apply { time = it }
                    epgJob = viewModelScope.launch {
                        try {
                            selectedChannel?.let { channel ->
                                loadTwoWeekEpgForChannel(
                                    channel.channelId, helsinkiCal
                                )
                            }
                        } catch (e: Exception) {
                            // Rethrows if this job was cancelled, so a superseded load neither
                            // logs nor resets the loading state.
                            ensureActive()
                            Timber.e(e, "Failed to fetch EPG for channel $channelId")
                            mutableLoadingState.value = ChannelTableauPageLoadingState(LoadingState.IDLE)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }
    }

    private suspend fun loadTwoWeekEpgForChannel(
        channelId: String,
        cal: Calendar
    ) {
        // copy keeps any other fields of the loading state and only switches it to LOADING.
        mutableLoadingState.value =
            loadingState.value!!.copy(state = LoadingState.LOADING)
        try {
            val currentState = tableauState.value!!
            val epg = channelApi.getEpgPeriodForChannel(channelId, cal, 2, 7)
            // Takes the channel from the state read before the request, so the channel published
            // by loadChannelAndEpg is kept.
            mutableTableauState.value = TableauListState(currentState.channel, epg)
            mutableLoadingState.value = ChannelTableauPageLoadingState(LoadingState.IDLE)
        } catch (e: Exception) {
            // On failure the loading state stays LOADING here; the catch in the launching job
            // resets it to IDLE.
            throw e.toRemoteApiException()
        }
    }
}
