/*
 * Chooses an ads provider for each video and builds the ImaAdsLoader that Media3 requests, wiring
 * the IMA listeners to shared flows. The listeners write ad events, raw events and errors here,
 * and each provider reads buffered views of adEvents and adPlaybackEvents plus playbackState.
 * pendingJob keeps listener emissions in order. The loader receives exoPlayer only when it is
 * first built, so that field needs setting beforehand.
 */
package se.tv4.nordicplayer.ads.ima

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.ads.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import se.tv4.nordicplayer.ads.ima.freewheel.FreeWheelAdsProvider
import se.tv4.nordicplayer.ads.ima.pulse.PulseAdsProvider
import se.tv4.nordicplayer.ads.ima.testable.TestableAdsProvider
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.PlayVideo

/*
 * Holds a single, lazily created ImaAdsLoader that is shared by all ads providers it creates.
 */
@UnstableApi
class ImaAdsProviderFactory(
  context: Context,
  coroutineScope: LifecycleCoroutineScope,
  private val playerInit: PlayerInit,
  internal val localPlayer: LocalPlayer,
  internal val rawAdEvents: MutableSharedFlow<RawAdEvent>,
) : AdsLoader.Provider {

  /**
   * This is the last emission job launched by either listener. Each new job joins it, and
   * createAdsProvider cancels it.
   */
  internal var pendingJob: Job? = null
  /**
   * The ad event listener reads this for timing, and it is handed to the loader only when the
   * loader is first built.
   */
  internal var exoPlayer: ExoPlayer? = null
  internal val adEvents = MutableSharedFlow<AdEvent>()
  internal val adPlaybackEvents = MutableSharedFlow<PauseAdEvent>()

  /**
   * The error listener writes each ad error here, and providers get only the read-only
   * playbackState view.
   */
  internal val mutablePlaybackState = MutableStateFlow<PlaybackException?>(null)
  val playbackState: StateFlow<PlaybackException?> = mutablePlaybackState

  /**
   * Converts the configured seconds to milliseconds, so 8 seconds gives 8000. A null value leaves
   * IMA's default VAST load timeout in place.
   */
  private val adTimeoutMillis = playerInit.playerConfig.adsConfig?.adTimeoutSeconds?.toInt()
    ?.let { timeoutSeconds ->
      timeoutSeconds * 1000
    }

  internal val imaAdsLoader = lazy {
    val imaAdsLoaderBuilder = ImaAdsLoader.Builder(context)
    val sdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings().apply {
      language = playerInit.clientConfig.playerLanguageCode
    }
    imaAdsLoaderBuilder.setImaSdkSettings(sdkSettings)
    imaAdsLoaderBuilder.setEnableContinuousPlayback(true)
    imaAdsLoaderBuilder.setPlayAdBeforeStartPosition(false)
    imaAdsLoaderBuilder.setAdErrorListener(
      ImaAdErrorListener(this, coroutineScope = coroutineScope),
    )
    imaAdsLoaderBuilder.setAdEventListener(
      ImaAdEventListener(this, coroutineScope = coroutineScope),
    )
    adTimeoutMillis?.let { timeoutMillis ->
      imaAdsLoaderBuilder.setVastLoadTimeoutMs(timeoutMillis)
    }
    imaAdsLoaderBuilder.build().also {
      it.setPlayer(exoPlayer)
    }
  }

  /**
   * Returns the same loader for every ads configuration and builds it on the first call.
   */
  @UnstableApi
  override fun getAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): ImaAdsLoader {
    return imaAdsLoader.value
  }

  fun createAdsProvider(
    coroutineScope: LifecycleCoroutineScope,
    playVideo: PlayVideo,
  ): ImaAdsProvider? {
    // Cancels the last queued listener emission before switching providers.
    pendingJob?.cancel()
    val testAdServerConfig = playerInit.playerConfig.adsConfig?.testAdServerConfig
    val freeWheelAdsConfig = playerInit.playerConfig.adsConfig?.freeWheelAdsConfig
    val freeWheelAdsMetadata = playVideo.videoPlayback.adsMetadata?.freeWheelAdsMetadata
    val pulseAdsConfig = playerInit.playerConfig.adsConfig?.pulseAdsConfig
    val pulseAdsMetadata = playVideo.videoPlayback.adsMetadata?.pulseAdsMetadata

    // FreeWheel wins when both it and Pulse have config and metadata. The test server is used only
    // when neither pair is complete, and null means no ads.
    return if (freeWheelAdsConfig != null && freeWheelAdsMetadata != null) {
      // Each provider gets buffer(3) views of the shared flows, which lets up to three events
      // queue for a slow collector.
      FreeWheelAdsProvider(
        adEvents.buffer(3),
        adPlaybackEvents.buffer(3),
        coroutineScope,
        playbackState,
        localPlayer,
        freeWheelAdsConfig,
        freeWheelAdsMetadata,
        playerInit,
        playVideo,
      )
    } else if (pulseAdsConfig != null && pulseAdsMetadata != null) {
      PulseAdsProvider(
        adEvents.buffer(3),
        adPlaybackEvents.buffer(3),
        coroutineScope,
        playbackState,
        localPlayer,
        pulseAdsConfig,
        pulseAdsMetadata,
        playerInit,
        playVideo,
      )
    } else if (testAdServerConfig != null) {
      TestableAdsProvider(
        adEvents.buffer(3),
        adPlaybackEvents.buffer(3),
        coroutineScope,
        playbackState,
        localPlayer,
        testAdServerConfig,
        playerInit,
      )
    } else {
      null
    }
  }
}
