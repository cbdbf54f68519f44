/*
 * Turns IMA ad events into the provider's current ad state, and attaches a VAST ad tag to the
 * media item. start calls initialize, which cancels any earlier collector and launches a new one
 * in coroutineScope. It then asks the subclass for the ad tag and, when there is one, puts it into
 * the item's ads configuration. The collector sets progressFlow from the ad's pod info on STARTED
 * and clears it when content resumes or all ads complete. adTagUri is shared between the two:
 * start sets it, and the collector reads it into each AdBreak. destroy stops the collector and
 * clears the state.
 */
package se.tv4.nordicplayer.ads.ima

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.Ad
import se.tv4.nordicplayer.ads.AdBreak
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.ads.AdSource
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.ads.MediaItemWithPosition
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackException

/**
 * Client-side ads played by the IMA ads loader of ImaAdsProviderFactory. A subclass tells the ad
 * tag of the video; the ad playing now is followed from the factory's IMA events.
 */
@UnstableApi
abstract class ImaAdsProvider(
    private val adEvents: Flow<AdEvent>,
    protected val adPlaybackEvents: Flow<PauseAdEvent>,
    private val coroutineScope: CoroutineScope,
    playbackState: StateFlow<PlaybackException?>,
    protected val localPlayer: LocalPlayer,
) : AdsProvider {
    override val type: AdsProviderType
        get() = AdsProviderType.CSAI

    override val adsStateFlow: StateFlow<PlaybackException?> = playbackState

    private val adState = MutableStateFlow<AdState?>(null)
    override val progressFlow: StateFlow<AdState?> = adState

    private var eventsJob: Job? = null

    private var adTagUri: Uri? = null

    /**
     * The VAST ad tag for the video, or null when it gets no ads.
     */
    protected abstract fun createAdTagUri(): Uri?

    override suspend fun initialize() {
        // Cancelling first keeps at most one collector alive. Calling initialize again, as start
        // does, therefore never leaves two coroutines writing adState.
        eventsJob?.cancel()
        eventsJob = coroutineScope.launch {
            adEvents.collect { event ->
                when (event.type) {
                    // A STARTED event that carries no ad sets the state to null rather than
                    // keeping the previous ad.
                    AdEventType.STARTED -> adState.value = event.ad?.let { ad ->
                        val podInfo = ad.adPodInfo
                        // Example: adPosition 2 in pod 0 becomes index 1 with AdPosition.PREROLL,
                        // and any other pod index counts as MIDROLL. The content position falls
                        // back to 0 when the event has none, and the break's tag is whatever
                        // adTagUri holds when the event arrives.
                        AdState(
                            Ad(
                                adBreak = AdBreak(type, name, podInfo.podIndex, podInfo.totalAds, adTagUri?.toString()),
                                type = AdType.DEFAULT,
                                index = podInfo.adPosition - 1,
                                position = if (podInfo.podIndex == 0) AdPosition.PREROLL else AdPosition.MIDROLL,
                                durationMs = event.adDurationMs,
                                customId = ad.adId,
                                source = AdSource.DEFAULT,
                            ),
                            event.contentPositionMs ?: 0L,
                        )
                    }
                    // Clearing on CONTENT_RESUME_REQUESTED ends the ad state as soon as content
                    // resumes, without waiting for ALL_ADS_COMPLETED.
                    AdEventType.CONTENT_RESUME_REQUESTED, AdEventType.ALL_ADS_COMPLETED -> adState.value = null
                    else -> {}
                }
            }
        }
    }

    override suspend fun start(mediaItem: MediaItem): MediaItemWithPosition {
        initialize()
        // This must be set before the item is built, and the collector started just above reads it
        // for later STARTED events; null leaves the item unchanged.
        adTagUri = createAdTagUri()
        val item = adTagUri?.let { uri ->
            mediaItem.buildUpon().setAdsConfiguration(MediaItem.AdsConfiguration.Builder(uri).build()).build()
        } ?: mediaItem
        // No start position is imposed by this provider.
        return MediaItemWithPosition(item, null)
    }

    /**
     * Each call returns a new flow that only ever holds an empty list.
     */
    override fun upcomingAdBreaks(): Flow<List<UpcomingAdBreak>> = MutableStateFlow(emptyList())

    override fun destroy() {
        eventsJob?.cancel()
        eventsJob = null
        adState.value = null
    }
}
