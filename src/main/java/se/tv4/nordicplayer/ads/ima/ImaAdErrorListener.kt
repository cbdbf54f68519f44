/*
 * Turns each IMA ad error into a PlaybackException on the factory's shared state, then forwards
 * the raw event in order with other queued ad events.
 */
package se.tv4.nordicplayer.ads.ima

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.state.PlaybackException

class ImaAdErrorListener(
  private val factory: ImaAdsProviderFactory,
  private val coroutineScope: CoroutineScope,
) : AdErrorEvent.AdErrorListener {

  /**
   * Called when an error occurs.
   *
   * @param event The [AdErrorEvent] to handle.
   */
  override fun onAdError(event: AdErrorEvent) {
    val error = event.error
    val errorMessage =
      "IMA ad error: ${error.errorType}, ${error.errorCode}, ${error.errorCodeNumber}, ${error.message}"
    // Attaches the local player's diagnostics as the exception's metadata.
    val trackMap = factory.localPlayer.diagnostics
    factory.mutablePlaybackState.value = PlaybackException(
      message = errorMessage,
      cause = null,
      errorCode = "A1002",
      metadata = trackMap,
    )

    // Each launch joins the previous pending job, so raw events are emitted in the order the
    // listeners received them.
    val pendingJob = factory.pendingJob
    factory.pendingJob = coroutineScope.launch {
      pendingJob?.join()
      factory.rawAdEvents.emit(RawAdEvent.ImaErrorEvent(event))
    }
  }
}
