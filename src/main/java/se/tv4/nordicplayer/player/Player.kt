package se.tv4.nordicplayer.player

import androidx.compose.runtime.Stable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.VideoPlayback

@Stable
public interface Player {
  public val videoService: VideoService

  public val currentVideo: PlayVideo?

  public val sessionState: StateFlow<*>

  public val error: StateFlow<PlaybackException?>

  public val playbackStatus: StateFlow<*>

  public val isPlaying: Boolean

  public val playbackEvents: StateFlow<*>

  public val subtitleState: StateFlow<*>

  public val qualityLevels: StateFlow<*>

  public val volume: StateFlow<Float>

  public val isMuted: Boolean

  public val trackMap: Map<*, *>

  public val bitrate: StateFlow<Int?>

  public val playbackSpeed: StateFlow<Float>

  public val bufferState: StateFlow<*>

  public val currentPosition: StateFlow<Long>

  public val bufferedPosition: StateFlow<Long>

  public val duration: StateFlow<Long>

  public val isLive: StateFlow<Boolean>

  public val streamInfo: StateFlow<*>

  public val videoSize: StateFlow<*>

  public val subtitleTracks: StateFlow<*>

  public val audioTracks: StateFlow<*>

  public val adState: StateFlow<*>

  public val eventFlow: Flow<*>

  public val watchProgress: StateFlow<*>

  public val playbackProgress: StateFlow<*>

  public val playerInit: PlayerInit

  public val clientConfig: ClientConfig

  public val config: PlayerConfig

  /**
   * Being suspend, this can only be called from a coroutine and may suspend the caller before it
   * returns.
   */
  public suspend fun loadVideo(videoPlayback: VideoPlayback, playbackOptions: PlaybackOptions): Any?

  public fun play2()

  public fun pause()

  public fun stop()

  public fun setSubtitleSize(subtitleSize: SubtitleSize)

  public fun selectSubtitleTrack(languageTrack: LanguageTrack)

  public fun selectAudioTrack(languageTrack: LanguageTrack)

  public fun destroy()

  public fun onPauseAd(pauseAdEvent: PauseAdEvent)

  public fun seek(position: Long)

  public fun seekTo(seekPoint: SeekPoint)

  public fun reportError(playbackException: PlaybackException)
}
