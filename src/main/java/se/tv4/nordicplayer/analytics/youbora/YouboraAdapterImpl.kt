/*
 * Youbora adapter for client-side ad playback, which createAdapters picks when the video is not
 * resumable. The IMA adapter itself interprets the raw IMA ad and error events; errors and pause
 * ads are handled by the base class.
 */
package se.tv4.nordicplayer.analytics.youbora

import com.npaw.analytics.video.VideoAdapter
import com.npaw.ima.ImaAdapter
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.analytics.ErrorFiltering
import timber.log.Timber

class YouboraAdapterImpl(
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
     * IMA events and errors are forwarded unchanged; any other event, including VelnoDex events,
     * only logs a warning.
     */
    override fun reportAdEvent(rawAdEvent: RawAdEvent) {
        // Every event is logged before dispatch, including events that end up unhandled.
        Timber.d("Report rawAdEvent to Youbora: $rawAdEvent")
        if (rawAdEvent is RawAdEvent.ImaAdEvent) {
            adsAdapter.onAdEvent(rawAdEvent.adEvent)
        } else if (rawAdEvent is RawAdEvent.ImaErrorEvent) {
            adsAdapter.onAdError(rawAdEvent.adErrorEvent)
        } else {
            Timber.w("Unable to handle Ad Event: $rawAdEvent")
        }
    }
}
