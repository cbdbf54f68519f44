/*
 * Converts each IMA ad event into an AdEvent that adds ExoPlayer's content duration, its position
 * and the current ad's duration. It then emits that AdEvent and the raw event, in order with other
 * queued listener events.
 */
package se.tv4.nordicplayer.ads.ima

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.util.currentDurationSeconds
import se.tv4.nordicplayer.util.getCurrentPeriod
import timber.log.Timber

class ImaAdEventListener(
  private val factory: ImaAdsProviderFactory,
  private val coroutineScope: CoroutineScope,
) : com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener {

  /**
   * Called when there's an event related to ad playback.
   *
   * @param event The IMA ad event to handle.
   */
  override fun onAdEvent(event: com.google.ads.interactivemedia.v3.api.AdEvent) {
    Timber.d("Ad event: ${event.type} ${event.ad}")

    // Each launch waits for the prior pending job, which keeps emissions in sequence. The player
    // values are read when the job runs, not when the event arrived.
    val pendingJob = factory.pendingJob
    factory.pendingJob = coroutineScope.launch {
      pendingJob?.join()
      val adEvent = AdEvent(
        event.type,
        event.ad,
        factory.exoPlayer?.currentDurationSeconds(),
        factory.exoPlayer?.currentPosition,
        factory.exoPlayer?.let {
          // If the ad is not playing, the index will be -1
          val adGroupIndex = it.currentAdGroupIndex
          val adIndexInAdGroup = it.currentAdIndexInAdGroup

          if (
            adGroupIndex == -1 ||
            adIndexInAdGroup == -1 ||
            it.getCurrentPeriod() == null
          ) {
            null
          } else {
            // The ad duration is in microseconds, and dividing by 1000 gives milliseconds:
            // 15_000_000 µs becomes 15_000.
            it.getCurrentPeriod()?.getAdDurationUs(adGroupIndex, adIndexInAdGroup)?.div(1000)
          }
        },
      )
      // The processed event goes out before the raw one for the same IMA event.
      factory.adEvents.emit(adEvent)
      factory.rawAdEvents.emit(RawAdEvent.ImaAdEvent(event))
    }
  }
}
