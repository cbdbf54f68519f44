/*
 * Keeps a live stream's info current by polling a video service every five seconds and exposing
 * the result as state flows. A failed fetch sets the info to null, which turns isLive false and
 * empties the ad breaks until a later fetch succeeds. A second loop estimates elapsed time every
 * 100 ms from the last fetched duration plus the wall-clock time since that fetch. Both loops run
 * in the wrapper's lifecycle scope.
 */
package se.tv4.nordicplayer.player.live

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.util.DestroyableLifecycleWrapper
import se.tv4.nordicplayer.video.LiveStreamInfo
import timber.log.Timber

internal class StreamInfoHandler(
    initialStreamInfo: LiveStreamInfo,
    streamInfoUrl: String,
    videoService: VideoService,
    includeAdBreaks: Boolean,
    parentLifecycle: LifecycleRegistry
) {

    val lifecycleWrapper = DestroyableLifecycleWrapper(parentLifecycle)

    private val streamInfoState = MutableStateFlow<LiveStreamInfo?>(initialStreamInfo)
    val streamInfo: StateFlow<LiveStreamInfo?> = streamInfoState

    val isLive: StateFlow<Boolean> = streamInfoState
        .map { it != null }
        .stateIn(lifecycleWrapper.lifecycleScope, SharingStarted.Eagerly, false)

    /**
     * Breaks are listed only when includeAdBreaks is set. Position uses stream time, while
     * duration comes from the epoch times: a start of 1000 and an end of 31000 give 30000 ms.
     */
    val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>> = streamInfoState.map { streamInfo ->
        streamInfo?.adBreaks?.takeIf { includeAdBreaks }.orEmpty().map { adBreak ->
            UpcomingAdBreak(
                position = adBreak.adStartTimeMsStream,
                ad = null,
                duration = adBreak.adEndTimeMsEpoch - adBreak.adStartTimeMsEpoch
            )
        }
    }.stateIn(lifecycleWrapper.lifecycleScope, SharingStarted.Eagerly, emptyList())

    private val elapsedMillisState = MutableStateFlow(initialStreamInfo.durationMs)
    val elapsedMillis: StateFlow<Long> = elapsedMillisState

    /**
     * Reset after every fetch, whether it succeeded or not, and read by the elapsed-time loop.
     */
    internal var lastUpdateMillis = System.currentTimeMillis()

    init {
        lifecycleWrapper.lifecycleScope.launch {
            while (true) {
                delay(5000)
                // Any exception from the fetch is logged and stored as null rather than ending the
                // loop.
                streamInfoState.value = withContext(Dispatchers.IO) {
                    try {
                        videoService.fetchPlayResponseById(streamInfoUrl)
                    } catch (error: Exception) {
                        Timber.e(error, "Live info refresh error")
                        null
                    }
                }
                lastUpdateMillis = System.currentTimeMillis()
            }
        }
        lifecycleWrapper.lifecycleScope.launch {
            while (true) {
                streamInfoState.value?.let { info ->
                    val nowMillis = System.currentTimeMillis()
                    // A durationMs of 60000 fetched 2500 ms ago gives 62500. While the info is
                    // null, the last value stays.
                    elapsedMillisState.value = info.durationMs + (nowMillis - lastUpdateMillis)
                }
                delay(100)
            }
        }
    }

    companion object
}
