/*
 * Defines a player contract built on a local ExoPlayer. It adds ad, live-stream and error state to
 * Player as flows, plus the control calls that implementations must provide.
 */
package se.tv4.nordicplayer.player

import androidx.annotation.OptIn
import androidx.compose.runtime.Stable
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.player.live.LiveStreamSeek
import se.tv4.nordicplayer.player.workaround.HttpWorkaround
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.LiveStreamInfo
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl

@OptIn(markerClass = [UnstableApi::class])
@Stable
abstract class LocalPlayer : Player {

    abstract val adsDisplayImpl: AdsDisplayImpl

    abstract val exoPlayer: ExoPlayer

    internal abstract val httpWorkaround: HttpWorkaround

    abstract val adsProvider: StateFlow<AdsProvider?>

    abstract val adEvents: SharedFlow<RawAdEvent>

    abstract val analyticsFlow: Flow<LiveStreamSeek?>

    abstract val liveSeekInfo: StateFlow<LiveStreamInfo?>

    abstract val liveOffset: StateFlow<Long?>

    /**
     * Unlike playerEvents, playbackEvents is mutable, so holders of a LocalPlayer can emit into it.
     */
    abstract val playbackEvents: MutableSharedFlow<PlaybackException>

    /**
     * As a StateFlow it replays its current value to each new collector, so a late observer still
     * sees the last error.
     */
    abstract val playerEvents: StateFlow<PlaybackException?>

    abstract val currentPeriodPosition: Long

    /**
     * getErrorDetails uses this map as the base of every error report and adds HTTP details to a
     * copy.
     */
    abstract val diagnostics: Map<String, String>

    abstract val resumeVideo: PlayVideo?

    abstract val isDestroyed: Boolean

    abstract fun reset()

    abstract fun close()

    abstract fun pauseWithoutUpdatingState()

    abstract fun setLiveOffset(startover: Long?)

    /**
     * Being suspend, it can only be called from a coroutine.
     */
    abstract suspend fun seekLiveStream(newPosition: LiveStreamSeek)

    abstract fun setSeekPosition(position: Long)

    abstract fun loadStream(url: String, playbackOptions: PlaybackOptions)
}
