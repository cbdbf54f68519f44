/*
 * Declares the contract for a video player that holds its service and configuration objects and
 * publishes playback, track, ad, layout and position state as StateFlows. Callers observe those
 * flows and drive the player through command methods such as loadVideo, play, pause, seek and
 * track selection, plus a separate stream of playback actions.
 */
package se.tv4.nordicplayer.player

import androidx.compose.runtime.Stable
import androidx.media3.common.VideoSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.VideoPlayback

@Stable
public interface Player {
  public val videoService: VideoService

  public val playerInit: PlayerInit

  public val clientConfig: ClientConfig

  public val playerConfig: PlayerConfig

  /**
   * Nullable, so collectors must handle the case where no PlayVideo is held.
   */
  public val playVideo: StateFlow<PlayVideo?>

  public val playbackState: StateFlow<PlaybackState>

  public val error: StateFlow<PlaybackException?>

  public val isPaused: StateFlow<Boolean>

  public val canSeek: StateFlow<Boolean>

  public val isLive: StateFlow<Boolean>

  public val isLiveAsset: StateFlow<Boolean>

  public val canStartLiveFromBeginning: StateFlow<Boolean>

  public val endCreditsState: StateFlow<EndCreditsState>

  public val languageTracks: StateFlow<LanguageTracks?>

  public val audioLanguage: StateFlow<String?>

  public val subtitleLanguage: StateFlow<String?>

  public val adState: StateFlow<AdState?>

  public val ongoingAdState: StateFlow<AdState?>

  public val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>>

  public val adImmunity: StateFlow<Long?>

  public val pauseAd: StateFlow<PauseAd?>

  /** pauseAd once its image has loaded. */
  public val loadedPauseAd: StateFlow<PauseAd?>

  public val videoSize: StateFlow<VideoSize?>

  public val subtitleSize: StateFlow<SubtitleSize?>

  public val currentPosition: StateFlow<Long?>

  public val duration: StateFlow<Long?>

  public val isRenderingVideo: StateFlow<Boolean>

  public val isPlaying: StateFlow<Boolean>

  /** True while a video is loaded: buffering, playing or paused. */
  public val buffering: StateFlow<Boolean>

  /**
   * Unlike currentPosition, this is a plain property, so reading it gives a one-off snapshot that
   * cannot be collected for updates.
   */
  public val position: Long?

  public val isRemote: Boolean

  /**
   * A plain Flow rather than a StateFlow, so it has no current value to read and must be collected
   * to see actions.
   */
  public val events: Flow<PlaybackAction>

  /**
   * Suspending, so it must be called from a coroutine, and the caller resumes only when the
   * implementation returns.
   */
  public suspend fun loadVideo(playback: VideoPlayback, options: PlaybackOptions)

  public fun play()

  public fun pause()

  public fun stop()

  public fun seek(position: Long)

  public fun seekTo(seekPoint: SeekPoint)

  public fun setSubtitleSize(subtitleSize: SubtitleSize)

  /**
   * Unlike setAudioTrack, the track here is nullable, so callers may pass null.
   */
  public fun setSubtitleTrack(track: LanguageTrack?)

  public fun setAudioTrack(languageTrack: LanguageTrack)

  public fun onPauseAdEvent(pauseAdEvent: PauseAdEvent)

  public fun reportError(exception: PlaybackException)

  public fun destroy()
}
