package se.tv4.nordicplayer.player

import androidx.annotation.OptIn
import androidx.compose.runtime.Stable
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.player.live.LiveStreamSeek
import se.tv4.nordicplayer.player.workaround.HttpWorkaround
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl

/**
 * The opt-in is needed because this class uses media3 APIs marked UnstableApi.
 */
@OptIn(markerClass = [UnstableApi::class])
@Stable
abstract class LocalPlayer : Player {

    abstract val adsDisplay: AdsDisplayImpl

    abstract val playerState: StateFlow<*>

    abstract val pendingSeekPosition: Long?

    abstract val exoPlayer: ExoPlayer

    abstract val playbackState: StateFlow<*>

    abstract val httpWorkaround: HttpWorkaround

    abstract val livePosition: Long

    abstract val events: SharedFlow<*>

    abstract val liveState: StateFlow<*>

    /**
     * Unlike events, errorEvents is mutable, so holders of a LocalPlayer can emit into it.
     */
    abstract val errorEvents: MutableSharedFlow<*>

    abstract fun retry()

    abstract fun release()

    /**
     * This takes null as well, matching the nullable pendingSeekPosition.
     */
    abstract fun updatePendingSeekPosition(position: Long?)

    abstract suspend fun seekLive(seek: LiveStreamSeek)

    abstract fun seekToPosition(positionMs: Long)

    abstract fun load(url: String, options: PlaybackOptions)
}
