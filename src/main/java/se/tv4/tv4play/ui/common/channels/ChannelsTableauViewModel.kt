/*
 * Loads the channel list for the selector and then the schedule for one channel on one date,
 * publishing each result through its own MutableLiveState. fetchChannelPickerChannels fetches the
 * channels, picks the first channel when none is selected, and on completion calls
 * loadEpgForChannelOnDate with the current selectedChannelId and selectedDate. epgLoadJob and
 * pickerLoadJob hold the running coroutine and are reset on completion, so at most one load of
 * each kind runs at a time.
 */
package se.tv4.tv4play.ui.common.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.Date

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState.Companion.LoadingState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

import timber.log.Timber

class ChannelsTableauViewModel(
    private val channelApi: ChannelApi,
    private val pageApi: PageApi
) : ViewModel() {

    var selectedChannelId: String? = null
    var selectedDate: Date? = null

    private var epgLoadJob: Job? = null

    private val channelSelectorStateLiveData = MutableLiveState(ChannelSelectorState())
    val channelSelectorStateLive: MutableLiveState<ChannelSelectorState> = channelSelectorStateLiveData

    private val tableauListStateLiveData = MutableLiveState(TableauListState())
    val tableauListStateLive: MutableLiveState<TableauListState> = tableauListStateLiveData

    private val pageLoadingStateLiveData =
        MutableLiveState(ChannelTableauPageLoadingState(LoadingState.IDLE))
    val pageLoadingStateLive: MutableLiveState<ChannelTableauPageLoadingState> = pageLoadingStateLiveData

    /**
     * Fetch channels for the channel selector, or an empty list if the request fails
     *
     */
    private suspend fun getChannelsForSelector(): List<Channel> {
        // Only RemoteApiException is turned into an empty list; any other exception propagates to
        // the launching coroutine.
        try {
            return channelApi.getChannels()
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to fetch channels")
            return emptyList()
        }
    }

    /**
     * Load EPG for selected channel and date through API
     *
     */
    fun loadEpgForChannelOnDate(channelId: String?, date: Date?) {
        pageLoadingStateLiveData.value = ChannelTableauPageLoadingState(LoadingState.LOADING)
        // LOADING is published even when a load is already running; that running job later sets
        // IDLE, and this call starts no second request.
        if (epgLoadJob != null) return

        val job = viewModelScope.launch {
            try {
                // If channelId or date is null, no request is made, the tableau keeps its previous
                // channel and loading returns to IDLE.
                val channel: Channel? = if (channelId != null && date != null) channelApi.getChannelSchedule(channelId, date) else null
                channel?.let { tableauListStateLiveData.value = TableauListState(channel) }
                pageLoadingStateLiveData.value = ChannelTableauPageLoadingState(LoadingState.IDLE)
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to fetch channel $channelId for date $date")
                pageLoadingStateLiveData.value = ChannelTableauPageLoadingState(LoadingState.IDLE)
            }
        }
        epgLoadJob = job
        // Runs on success, failure or cancellation, so the next call can start a fresh load.
        job.invokeOnCompletion { epgLoadJob = null }
    }

    internal var pickerLoadJob: Job? = null

    fun fetchChannelPickerChannels() {
        // Runs once the picker channels have been loaded
        val callback = {
            loadEpgForChannelOnDate(selectedChannelId, selectedDate)
        }
        // Calls made while the channel list is loading are ignored.
        if (pickerLoadJob == null) {
            val job = viewModelScope.launch {
                val channels = getChannelsForSelector()
                // The tableau opens on the first channel until one is picked in the selector.
                if (selectedChannelId == null) selectedChannelId = channels.firstOrNull()?.id
                channelSelectorStateLiveData.value = ChannelSelectorState(channels)
            }
            pickerLoadJob = job
            // The callback runs after cancellation too, and reads selectedChannelId only after the
            // job may have set it.
            job.invokeOnCompletion {
                pickerLoadJob = null
                callback()
            }
        }
    }

    data class ChannelTableauPageLoadingState(val state: LoadingState) {
        companion object {
            enum class LoadingState {
                LOADING,
                IDLE
            }
        }
    }

    data class TableauListState(val channel: Channel? = null)

    /**
     * A null list means the channels have not loaded yet; a failed fetch gives an empty list.
     */
    data class ChannelSelectorState(val channels: List<Channel>? = null)
}
