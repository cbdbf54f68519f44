/*
 * Translates Velnodex ad analytics callbacks into the player's ad model and into IMA-typed raw ad
 * events. EventObserver receives the callbacks and updates state that the manager holds: the break
 * counter, the ad index within the current break, the current AdBreak and the position update job.
 * An AdState is published only for adverts that start after a non-null break has started. While an
 * ad plays, a coroutine updates its position every 250 ms from the player's live offset. Ending
 * the ad, ending the break or calling destroy cancels that coroutine.
 */
package se.tv4.nordicplayer.ads.velnodex

import androidx.lifecycle.LifecycleCoroutineScope

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.velnodex.admanagement.Advert
import com.velnodex.admanagement.AnalyticEventObserver

import java.util.Collections

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import se.tv4.nordicplayer.ads.Ad
import se.tv4.nordicplayer.ads.AdBreak
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.ads.AdSource
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.state.PlaybackException

import timber.log.Timber

internal class VelnodexAdBreakManager(
    private val player: LocalPlayer,
    private val coroutineScope: LifecycleCoroutineScope,
    private val rawAdEvents: MutableStateFlow<RawAdEvent>,
) {
    /**
     * Null whenever no ad is playing. onAdvertStart sets it, and onComplete and onContentEnd clear
     * it.
     */
    private val mutableAdState = MutableStateFlow<AdState?>(null)
    val adState: StateFlow<AdState?> = mutableAdState

    private val mutableError = MutableStateFlow<PlaybackException?>(null)
    val error: StateFlow<PlaybackException?> = mutableError

    private val eventObserver = EventObserver(this)

    /**
     * adBreakCount is never reset, so breaks are numbered 0, 1, 2… for the manager's lifetime.
     * adIndex restarts at 0 with each break.
     */
    private var adBreakCount = 0
    private var adIndex = 0
    private var currentAdBreak: AdBreak? = null

    // Replacing the job stops the previous position updates.
    private var updateJob: Job? = null
        set(value) {
            // Cancelling the old job first means at most one update loop writes positions.
            // Assigning null is therefore the way to stop updates.
            field?.cancel()
            field = value
        }

    private class EventObserver(private val manager: VelnodexAdBreakManager) : AnalyticEventObserver {
        override fun onBreakStart(advertBreak: com.velnodex.admanagement.AdBreak?) {
            Timber.d("onAdvertBreakStart")

            manager.adIndex = 0
            // A null break leaves currentAdBreak null, so no AdState is published for its adverts.
            // The counter is also not advanced for that break.
            manager.currentAdBreak = advertBreak?.let {
                AdBreak(
                    adsProviderType = AdsProviderType.SSAI,
                    adsProviderName = AdsProviderName.VELNODEX,
                    index = manager.adBreakCount++,
                    adCount = Collections.unmodifiableList(it.adverts).size,
                    url = null,
                )
            }

            // Reports the break start with the IMA event type.
            manager.rawAdEvents.value = RawAdEvent.VelnoDexAdEvent(
                YoAdEvent(
                    adEventType = AdEvent.AdEventType.AD_BREAK_STARTED,
                    extraAdEventParams = null,
                ),
            )
        }

        override fun onAdvertStart(advert: Advert) {
            Timber.d("onAdvertStart $advert")

            // An AdState is published only while a break is current. positionMs starts at advert.offset
            // and is replaced on the first update tick.
            manager.currentAdBreak?.let {
                manager.mutableAdState.value = AdState(
                    ad = Ad(
                        adBreak = it,
                        type = AdType.DEFAULT,
                        index = manager.adIndex++,
                        position = AdPosition.MIDROLL,
                        durationMs = advert.getDuration(),
                        customId = advert.adId,
                        source = AdSource.DEFAULT,
                        params = advert.properties.associate { property -> property.name to property.value },
                    ),
                    adPositionMs = advert.offset,
                )
            }

            // The ad position is measured relative to the live offset when the ad starts, or to 0
            // if that offset is null. Example: a start offset of 120000 and a later offset of
            // 120750 give adPositionMs 750.
            val startPosition = manager.player.liveOffset.value ?: 0L
            manager.updateJob = manager.coroutineScope.launch {
                while (true) {
                    delay(POSITION_UPDATE_INTERVAL_MS)
                    // A null offset skips only this tick. The delay has already run, so the loop
                    // does not spin.
                    val liveOffset = manager.player.liveOffset.value ?: continue
                    val position = liveOffset - startPosition
                    // copy runs only on a non-null state, so no AdState appears when no break was
                    // current.
                    manager.mutableAdState.value = manager.mutableAdState.value?.copy(
                        adPositionMs = position,
                    )
                }
            }
        }

        override fun onComplete() {
            Timber.d("onAdvertEnd")

            // Through the setter, this cancels the position loop before the state is cleared.
            manager.updateJob = null
            manager.mutableAdState.value = null
        }

        override fun onContentEnd() {
            Timber.d("onAdvertBreakEnd")

            manager.rawAdEvents.value = RawAdEvent.VelnoDexAdEvent(
                YoAdEvent(
                    adEventType = AdEvent.AdEventType.AD_BREAK_ENDED,
                    extraAdEventParams = null,
                ),
            )

            manager.updateJob = null
            manager.mutableAdState.value = null
        }

        override fun onContentStart() {
            Timber.w("onSessionTimeout")

            // The error is set here and not cleared anywhere in this class.
            manager.mutableError.value = PlaybackException(
                message = "Velnodex session timeout",
                cause = null,
                errorCode = "Y1001",
                metadata = manager.player.diagnostics,
            )
        }

        override fun onPause() {
            Timber.d("onAnalyticUpdate")
        }

        override fun onEvent(type: String) {
            Timber.d("onTrackingEvent: $type")

            val adEventType = when (type) {
                "start" -> AdEvent.AdEventType.STARTED
                "firstQuartile" -> AdEvent.AdEventType.FIRST_QUARTILE
                "midpoint" -> AdEvent.AdEventType.MIDPOINT
                "thirdQuartile" -> AdEvent.AdEventType.THIRD_QUARTILE
                "complete" -> AdEvent.AdEventType.COMPLETED
                "loaded" -> AdEvent.AdEventType.LOADED
                else -> null
            }
            // Types outside the mapping are dropped. The params come from the current ad and are
            // null when none is playing.
            adEventType?.let { eventType ->
                manager.rawAdEvents.value = RawAdEvent.VelnoDexAdEvent(
                    YoAdEvent(
                        adEventType = eventType,
                        extraAdEventParams = manager.adState.value?.ad?.params,
                    ),
                )
            }
        }
    }

    /**
     * Returns the same observer instance on every call, and it writes into this manager's state.
     */
    fun getEventObserver(): AnalyticEventObserver = eventObserver

    /** Stops the position updates of the current ad. */
    fun destroy() {
        updateJob = null
    }

    companion object {
        private const val POSITION_UPDATE_INTERVAL_MS = 250L
    }
}
