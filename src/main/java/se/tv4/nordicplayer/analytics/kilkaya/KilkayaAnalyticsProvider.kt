/*
 * Reports Kilkaya video tracking events for one player session. At construction it builds a
 * KilkayaApi from the config, the metadata, a start offset and a platform bucket, then launches
 * collectors in coroutineScope that watch the player's playback state and position. A LOAD event
 * is sent on the first PLAYING state, a START event on the first PLAYING state within each RESUMED
 * period, and a PAUSE event from the repeatWhenPaused block using the last position seen. Every
 * event goes through track.
 */
package se.tv4.nordicplayer.analytics.kilkaya

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.tracking.KilkayaTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.util.repeatWhenPaused
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.tracking.KilkayaTrackingMetadata

class KilkayaAnalyticsProvider(
    kilkayaApiFactory: (Context, KilkayaTrackingConfig, KilkayaTrackingMetadata, Int, KilkayaPlatform) -> KilkayaApi,
    player: LocalPlayer,
    trackingConfig: KilkayaTrackingConfig,
    trackingMetadata: KilkayaTrackingMetadata,
    playerInit: PlayerInit,
    playVideo: PlayVideo,
    lifecycle: Lifecycle,
    coroutineScope: CoroutineScope,
    longLivingCoroutineScope: CoroutineScope,
    context: Context
) : AnalyticsProvider {

    private val longLivingScope = longLivingCoroutineScope
    private val kilkayaApi: KilkayaApi
    /**
     * Latest non-null position from player.currentPosition; while it is still null, PAUSE is
     * skipped and START falls back to 0.
     */
    private var lastSeenPosition: Long? = null

    init {
        // Live streams always use offset 0; otherwise the requested start position in ms is
        // narrowed to Int, so 90000 stays 90000.
        val offsetTime = if (trackingMetadata.isLive) 0 else playVideo.playbackOptions.startPositionMs.toInt()
        // Buckets the device type; any type not listed here becomes OTHER.
        val platform = when (playerInit.clientConfig.deviceType) {
            DeviceType.MOBILE, DeviceType.TABLET -> KilkayaPlatform.MOBILE
            DeviceType.TV, DeviceType.STB_TELIA, DeviceType.STB_DNA -> KilkayaPlatform.TV
            else -> KilkayaPlatform.OTHER
        }
        kilkayaApi = kilkayaApiFactory(context, trackingConfig, trackingMetadata, offsetTime, platform)

        coroutineScope.launch {
            // repeatOnLifecycle cancels this block when the lifecycle leaves RESUMED and restarts
            // it on the next resume, so take(1) starts over and START can be sent again after each
            // resume.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                player.playbackState
                    .filter { it == PlaybackState.PLAYING }
                    .take(1)
                    .collectLatest {
                        track(KilkayaEventType.START, lastSeenPosition ?: 0L)
                    }
            }
        }

        // Not tied to the lifecycle, so LOAD is sent at most once per provider, always with play
        // time 0.
        coroutineScope.launch {
            player.playbackState
                .filter { it == PlaybackState.PLAYING }
                .take(1)
                .collectLatest {
                    track(KilkayaEventType.LOAD, 0L)
                }
        }

        coroutineScope.launch {
            // Only stores the position; the START and PAUSE events read it later.
            player.currentPosition.filterNotNull().collect { lastSeenPosition = it }
        }

        coroutineScope.launch {
            lifecycle.repeatWhenPaused {
                lastSeenPosition?.let { track(KilkayaEventType.PAUSE, it) }
            }
        }
    }

    override fun destroy() {
    }

    // Sent from the long-living scope so the request is not cancelled together with the player
    private fun track(trackingEvent: KilkayaEventType, playTime: Long) {
        // Each call launches its own coroutine and nothing awaits it, so requests for separate
        // events may finish in any order.
        longLivingScope.launch {
            withContext(Dispatchers.IO) { kilkayaApi.trackEvent(trackingEvent, playTime) }
        }
    }
}
