/*
 * Implements Player for a cast receiver. Most flows derive either from castProvider's playback
 * state or from its listener's progress, ad, error and track flows. They become StateFlows in the
 * lifecycle scope with eager sharing, so they hold a value at once. Commands go to castProvider's
 * current session and are dropped when there is none. startPlayback records the PlayVideo, resets
 * the progress shown, and sends MediaCastOptions built from the options and tokens; the audio and
 * subtitle language flows follow that PlayVideo. Features the receiver handles itself get fixed
 * flows that never change.
 */
package se.tv4.nordicplayer.player.cast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.media3.common.VideoSize
import com.google.android.gms.cast.MediaStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import se.tv4.cc3.dto.cc3.MediaCastOptions
import se.tv4.cc3.dto.cc3.VideoProgress
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.CmpConsentString
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SeekPoint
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
import se.tv4.cc3.dto.cc3.PlaybackState as CastPlaybackState

/**
 * Plays on the connected cast device through castProvider's session: its state is what the
 * session reports, and its commands go to the session. The receiver renders the video, so there
 * is no local surface, no language tracks of its own, no pause ads and no ad breaks to announce.
 */
class CastPlayer(
    private val castProvider: CastProviderImpl,
    config: PlayerConfig,
    override val clientConfig: ClientConfig,
    private val authentication: ClientAuthentication,
    private val refreshToken: String?,
    lifecycle: Lifecycle,
    override val videoService: VideoService,
    private val basePlaybackOptions: PlaybackOptions,
    consentStringProvider: CmpConsentString = { null },
) : Player {
    // The derived flows below are collected in this scope, so they stop updating when the
    // lifecycle is destroyed.
    private val scope = lifecycle.coroutineScope
    private val listener = castProvider.listener

    override val playerConfig: PlayerConfig = config

    // The consent string reaches the cast options through this PlayerInit when playback starts.
    override val playerInit: PlayerInit = PlayerInit(
        playerConfig = config,
        clientConfig = clientConfig,
        clientAuthentication = authentication,
        consentStringProvider = consentStringProvider,
    )

    private val playVideoMutable = MutableStateFlow<PlayVideo?>(null)
    override val playVideo: StateFlow<PlayVideo?> = playVideoMutable

    // Maps each receiver state through map and seeds the flow with the current state mapped the
    // same way. value is therefore right before the first emission, and eager sharing keeps it
    // updated with no subscribers.
    private fun <T> castState(map: (CastPlaybackState) -> T): StateFlow<T> =
        castProvider.playbackState.map(map)
            .stateIn(scope, SharingStarted.Eagerly, map(castProvider.playbackState.value))

    // A paused cast video is still loaded on the receiver, so it counts as playing state; the receiver idle at the
    // media's end has finished it.
    override val playbackState: StateFlow<PlaybackState> = castState {
        // IDLE with the finished idle reason gives FINISHED, while IDLE for any other reason or
        // with no session gives UNINITIALISED. The idle reason is read from the session when the
        // state is mapped.
        when (it) {
            CastPlaybackState.PLAYING, CastPlaybackState.PAUSED -> PlaybackState.PLAYING
            CastPlaybackState.BUFFERING, CastPlaybackState.LOADING -> PlaybackState.BUFFERING
            CastPlaybackState.IDLE ->
                if (castProvider.currentSession?.castRemoteMediaClient?.idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    PlaybackState.FINISHED
                } else {
                    PlaybackState.UNINITIALISED
                }
            else -> PlaybackState.UNINITIALISED
        }
    }
    override val isPaused: StateFlow<Boolean> = castState { it == CastPlaybackState.PAUSED }
    override val isPlaying: StateFlow<Boolean> = castState { it == CastPlaybackState.PLAYING }
    // Follows isRenderable of the mapped state; that property's code on PlaybackState decides
    // which states count.
    override val buffering: StateFlow<Boolean> = playbackState.map { it.isRenderable }
        .stateIn(scope, SharingStarted.Eagerly, playbackState.value.isRenderable)

    override val error: StateFlow<PlaybackException?> = listener.playbackErrorFlow

    // The explicit Long? type argument lets the result match the overridden StateFlow<Long?>.
    override val currentPosition: StateFlow<Long?> = listener.progressFlow.map<_, Long?> { it.progressMs }
        .stateIn(scope, SharingStarted.Eagerly, listener.progressFlow.value.progressMs)
    override val duration: StateFlow<Long?> = listener.progressFlow.map<_, Long?> { it.durationMs }
        .stateIn(scope, SharingStarted.Eagerly, listener.progressFlow.value.durationMs)
    override val isLive: StateFlow<Boolean> = listener.progressFlow.map { it.isLiveVideo }
        .stateIn(scope, SharingStarted.Eagerly, listener.progressFlow.value.isLiveVideo)
    // This comes from the video's own metadata and starts false until a video is set, whereas
    // isLive reports what the receiver says.
    override val isLiveAsset: StateFlow<Boolean> = playVideo.map { it?.videoPlayback?.video?.isLive == true }
        .stateIn(scope, SharingStarted.Eagerly, false)

    // Fixed values: seeking is always allowed, and live from the beginning and end credits are
    // never reported.
    override val canSeek: StateFlow<Boolean> = MutableStateFlow(true)
    override val canStartLiveFromBeginning: StateFlow<Boolean> = MutableStateFlow(false)
    override val endCreditsState: StateFlow<EndCreditsState> =
        MutableStateFlow(EndCreditsState.END_CREDITS_NOT_STARTED)
    override val languageTracks: StateFlow<LanguageTracks?> = MutableStateFlow(null)
    // These show the languages requested at startPlayback, not the track the receiver has active.
    override val audioLanguage: StateFlow<String?> = playVideo.map { it?.playbackOptions?.audioLanguage }
        .stateIn(scope, SharingStarted.Eagerly, null)
    override val subtitleLanguage: StateFlow<String?> = playVideo.map { it?.playbackOptions?.subtitleLanguage }
        .stateIn(scope, SharingStarted.Eagerly, null)

    override val adState: StateFlow<AdState?> = listener.adStateFlow
    override val ongoingAdState: StateFlow<AdState?> = listener.adStateFlow
    override val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>> = MutableStateFlow(emptyList())
    override val adImmunity: StateFlow<Long?> = MutableStateFlow(null)
    override val pauseAd: StateFlow<PauseAd?> = MutableStateFlow(null)
    override val loadedPauseAd: StateFlow<PauseAd?> = MutableStateFlow(null)
    override val videoSize: StateFlow<VideoSize?> = MutableStateFlow(null)

    // Starts from the base options and changes only through setSubtitleSize.
    private val subtitleSizeMutable = MutableStateFlow(basePlaybackOptions.subtitleSize)
    override val subtitleSize: StateFlow<SubtitleSize?> = subtitleSizeMutable

    // The receiver shows the video once it has one loaded, playing or paused; the player's controls follow.
    override val isRenderingVideo: StateFlow<Boolean> =
        castState { it == CastPlaybackState.PLAYING || it == CastPlaybackState.PAUSED }

    // Same as currentPosition's value, so it is null when the receiver reported no position.
    override val position: Long?
        get() = currentPosition.value

    override val isRemote: Boolean = true

    override val events: Flow<PlaybackAction> = emptyFlow()

    override suspend fun loadVideo(playback: VideoPlayback, options: PlaybackOptions) =
        startPlayback(options, playback, background = false)

    /**
     * Casts the video from options' start position. A background start loads it on the receiver
     * without playing. Throws when no session is connected or the receiver refuses it.
     */
    internal fun startPlayback(options: PlaybackOptions, playback: VideoPlayback, background: Boolean) {
        // playVideo is set before casting, so it holds the new video even when the check below
        // throws.
        playVideoMutable.value = PlayVideo(playback, options)
        // The session's last report was the previous title's: the new one is at its own start until the receiver reports.
        listener.progress.value = VideoProgress(options.startPositionMs, 0)
        // Times go to the receiver in seconds: a startPositionMs of 90500 becomes 90.5, and a null
        // ad immunity stays null. Auto play needs both autoStart and a foreground start.
        val castOptions = MediaCastOptions(
            assetId = playback.video.assetId,
            accessToken = authentication.getAuthToken(),
            refreshToken = refreshToken,
            startTimeS = options.startPositionMs / 1000.0,
            usedLiveStreamVariant = options.usedLiveStreamVariant,
            initialAdImmunityS = options.initialAdImmunityMs?.let { it / 1000.0 },
            gdprConsentString = playerInit.consentStringProvider(),
            shouldAutoPlay = options.autoStart && !background,
            preferredAudio = options.audioLanguage,
            preferredSubtitle = options.subtitleLanguage,
        )
        // Throws IllegalStateException when there is no session, because null is not true, or when
        // cast returns false. loadVideo passes the exception on to its caller.
        check(castProvider.currentSession?.cast(castOptions) == true) {
            "Could not cast ${playback.video.assetId}"
        }
    }

    // Does nothing when no session is connected; the same holds for pause.
    override fun play() {
        castProvider.currentSession?.play()
    }

    override fun pause() {
        castProvider.currentSession?.pause()
    }

    // Only pauses the receiver, and the media stays loaded there, so playbackState still reports
    // PLAYING.
    override fun stop() {
        castProvider.currentSession?.pause()
    }

    // The seek runs in a coroutine in scope, so this returns before the receiver has moved;
    // without a session nothing happens.
    override fun seek(position: Long) {
        scope.launch { castProvider.currentSession?.seek(position) }
    }

    // LIVE seeks to the reported duration, or to 0 when none is known; e.g. a duration of 3600000
    // seeks to 3600000.
    override fun seekTo(seekPoint: SeekPoint) {
        when (seekPoint) {
            SeekPoint.START -> seek(0L)
            SeekPoint.LIVE -> seek(duration.value ?: 0L)
        }
    }

    // The local size is updated even when there is no session to send it to.
    override fun setSubtitleSize(subtitleSize: SubtitleSize) {
        castProvider.currentSession?.setSubtitleSize(subtitleSize)
        subtitleSizeMutable.value = subtitleSize
    }

    // Tracks are picked by language among the ones the receiver reports; null turns subtitles off.
    override fun setSubtitleTrack(track: LanguageTrack?) {
        // Without a session the request is dropped. With a track, the first receiver subtitle
        // track of the same language is chosen, and nothing changes when none matches.
        val session = castProvider.currentSession ?: return
        if (track == null) {
            session.setActiveSubtitleTrack(null)
        } else {
            listener.subtitlesFlow.value.firstOrNull { it.language == track.language }
                ?.let { session.setActiveSubtitleTrack(it.id) }
        }
    }

    // Same lookup as for subtitles: no session or no track of that language leaves the audio
    // unchanged.
    override fun setAudioTrack(languageTrack: LanguageTrack) {
        val session = castProvider.currentSession ?: return
        listener.audioTracksFlow.value.firstOrNull { it.language == languageTrack.language }
            ?.let { session.setActiveAudioTrack(it.id) }
    }

    // The receiver shows no pause ads.
    override fun onPauseAdEvent(pauseAdEvent: PauseAdEvent) = Unit

    // Stored in listener.playbackError; the error flow exposes listener.playbackErrorFlow.
    override fun reportError(exception: PlaybackException) {
        listener.playbackError.value = exception
    }

    // Only the current video is cleared; the session is left untouched, and the flows stop with
    // the lifecycle scope.
    override fun destroy() {
        playVideoMutable.value = null
    }
}
