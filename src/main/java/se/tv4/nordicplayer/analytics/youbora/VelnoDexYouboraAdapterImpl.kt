/*
 * Youbora adapter for server-side ad playback, which createAdapters picks when the video is
 * resumable. It maps each VelnoDex ad event type onto the matching IMA adapter call and passes
 * along the event's extra parameters where that call takes them. Errors and pause ads are handled
 * by the base class.
 */
package se.tv4.nordicplayer.analytics.youbora

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.npaw.analytics.video.VideoAdapter
import com.npaw.ima.ImaAdapter
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.analytics.ErrorFiltering
import timber.log.Timber

class VelnoDexYouboraAdapterImpl(
    videoAdapter: VideoAdapter,
    private val adsAdapter: ImaAdapter,
    errorFiltering: ErrorFiltering,
    playerAdapter: NordicPlayerAdapter
) : BaseYouboraAdapter(
    videoAdapter = videoAdapter,
    adsAdapter = adsAdapter,
    errorFiltering = errorFiltering,
    playerAdapter = playerAdapter,
) {
    /**
     * Only VelnoDex events are reported; IMA events and errors are ignored without logging.
     */
    override fun reportAdEvent(rawAdEvent: RawAdEvent) {
        if (rawAdEvent is RawAdEvent.VelnoDexAdEvent) {
            Timber.d("Report VelnoDexAdEvent to Youbora: $rawAdEvent")
            val yoAdEvent = rawAdEvent.yoAdEvent
            // A mutable copy of the extra parameters, or null when the event has none. It goes to
            // the break, start, stop, pause, resume and click calls, but not to the quartile or
            // skip calls.
            val extra = yoAdEvent.extraAdEventParams?.toMutableMap()

            when (yoAdEvent.adEventType) {
                AdEventType.AD_BREAK_STARTED -> adsAdapter.fireAdBreakStart(extra)
                AdEventType.AD_BREAK_ENDED -> adsAdapter.fireAdBreakStop(extra)
                AdEventType.STARTED -> adsAdapter.fireStart(extra)
                // The first, mid and third quartile events map to quartile numbers 1, 2 and 3.
                AdEventType.FIRST_QUARTILE -> adsAdapter.fireQuartile(1)
                AdEventType.MIDPOINT -> adsAdapter.fireQuartile(2)
                AdEventType.THIRD_QUARTILE -> adsAdapter.fireQuartile(3)
                AdEventType.COMPLETED -> adsAdapter.fireStop(extra)
                AdEventType.SKIPPED -> adsAdapter.fireSkip()
                AdEventType.PAUSED -> adsAdapter.firePause(extra)
                AdEventType.RESUMED -> adsAdapter.fireResume(extra)
                AdEventType.CLICKED -> adsAdapter.fireClick(extra)
                else -> Timber.w("Unable to handle event: ${yoAdEvent.adEventType}")
            }

        }
    }
}
