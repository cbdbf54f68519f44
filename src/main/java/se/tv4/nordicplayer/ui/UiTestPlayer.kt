/*
 * Supplies a Player whose flows hold fixed sample values, so UI can be drawn against a known
 * state: one DASH episode with an intro breakpoint, three audio and two subtitle tracks, a
 * position partway through, and three upcoming ad breaks. Most commands have empty bodies, so
 * calling them changes no flow value and the UI keeps seeing the same state. createUiTestPlayer
 * builds a fresh instance on each call.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import androidx.media3.common.VideoSize
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.ClientConfig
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
import se.tv4.nordicplayer.video.MediaBreakpoint
import se.tv4.nordicplayer.video.MediaBreakpointType
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoPlayback

class UiTestPlayer : Player {
    override val clientConfig: ClientConfig
        get() = TODO("Not yet implemented")
    override val playerInit: PlayerInit
        get() = TODO("Not yet implemented")
    override val playerConfig: PlayerConfig
        get() = TODO("Not yet implemented")

    /**
     * Sample asset with a durationS of 60.0, season 2, episode 3, and one intro breakpoint
     * starting at 0 and lasting 1200000 ms; the playback options take PlaybackOptions defaults.
     */
    override val playVideo: StateFlow<PlayVideo?> = MutableStateFlow(
        PlayVideo(
            videoPlayback = VideoPlayback(
                video = Video(
                    assetId = "abc123",
                    title = "Video title",
                    description = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Morbi id lacus vitae nunc ornare viverra in eget felis. Vestibulum suscipit, purus a vulputate venenatis, lectus leo venenatis lacus, in semper enim nibh in urna. Aenean posuere dolor nisl, et venenatis ex auctor ac. Integer iaculis, ex eget porta luctus, enim dolor vulputate nisi, a consectetur felis mi non turpis.",
                    durationS = 60.0,
                    imageUrl = "https://picsum.photos/1600/900",
                    episodeNumber = 3,
                    seasonNumber = 2
                ),
                streamType = StreamType.DASH,
                manifestUrl = "https://test.invalid",
                mediaBreakpoints = listOf(MediaBreakpoint(type = MediaBreakpointType.INTRO, startTimeMs = 0, durationMs = 1200000))
            ),
            playbackOptions = PlaybackOptions()
        )
    )

    override fun play() {
        TODO("Not yet implemented")
    }

    /**
     * Empty, so playbackState stays PLAYING and isPlaying and isPaused keep their values after a
     * pause.
     */
    override fun pause() {
    }

    override fun stop() {
    }

    /**
     * The seek point is ignored; currentPosition keeps its initial value.
     */
    override fun seekTo(seekPoint: SeekPoint) {
    }


    /**
     * Fixed at PLAYING, which agrees with isPlaying true and isPaused false further down.
     */
    override val playbackState: StateFlow<PlaybackState> = MutableStateFlow(PlaybackState.PLAYING)

    /**
     * Inferred as MutableStateFlow<Nothing?>, which StateFlow's covariant type parameter lets it
     * expose as StateFlow<PlaybackException?>; the error is therefore always null.
     */
    private val errorState = MutableStateFlow(null)
    override val error: StateFlow<PlaybackException?> = errorState

    private val castState = MutableStateFlow(null)

    /**
     * Has no replay and nothing emits into it, so a collector suspends without ever receiving an
     * action.
     */
    override val events: Flow<PlaybackAction> = MutableSharedFlow<PlaybackAction>()

    fun getCurrentVideo(): PlayVideo {
        TODO("Not yet implemented")
    }

    override val isRenderingVideo: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Three audio and two subtitle languages; the selected en audio and fi subtitle agree with the
     * audioLanguage and subtitleLanguage flows below.
     */
    override val languageTracks: StateFlow<LanguageTracks?> = MutableStateFlow(
        LanguageTracks(
            audioLanguages = listOf(
                languageTrack("fi"),
                languageTrack("en"),
                languageTrack("sv"),
            ),
            subtitleLanguages = listOf(
                languageTrack("fi"),
                languageTrack("sv"),
            ),
            selectedAudioLanguage = languageTrack("en"),
            selectedSubtitleLanguage = languageTrack("fi"),
            null
        )
    )
    /**
     * Track changes are ignored, so the selection stays en for audio and fi for subtitles.
     */
    override fun setAudioTrack(languageTrack: LanguageTrack) {
    }

    override fun setSubtitleTrack(track: LanguageTrack?) {
    }

    private val seekPoint = MutableStateFlow(null)

    /**
     * 720000 is 30% of duration's 2400000 and lies numerically inside the intro breakpoint's span
     * from 0 to 1200000.
     */
    override val currentPosition: StateFlow<Long?> = MutableStateFlow(720000L)

    override val duration: StateFlow<Long?> = MutableStateFlow(2400000L)

    override val isLive: StateFlow<Boolean> = MutableStateFlow(false)

    override val buffering: StateFlow<Boolean> = MutableStateFlow(false)

    override val isPlaying: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Declared as MutableStateFlow, so holders of this type can set a value directly; it starts at
     * null, and setSubtitleSize does not write to it.
     */
    override val subtitleSize: MutableStateFlow<SubtitleSize?> = MutableStateFlow(null)

    // Held but not exposed through Player.
    private val playbackException = MutableStateFlow(null)

    private val adsEnabled = MutableStateFlow(true)

    override val endCreditsState: StateFlow<EndCreditsState> = MutableStateFlow(EndCreditsState.END_CREDITS_NOT_STARTED)

    private val controlsVisible = MutableStateFlow(true)

    /**
     * Breaks sit at 0, 1200000 and 2400000, which are the start, the midpoint and the end of the
     * duration value. With currentPosition at 720000, the next break ahead is at 1200000. None of
     * the breaks carries an ad.
     */
    override val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>> =
        MutableStateFlow(
            listOf(
                UpcomingAdBreak(
                    position = 0,
                    ad = null
                ),
                UpcomingAdBreak(
                    position = 1200000,
                    ad = null
                ),
                UpcomingAdBreak(
                    position = 2400000,
                    ad = null
                )
            )
        )
    /**
     * Always false; it is not backed by a flow.
     */
    val isMuted: Boolean
        get() = false
    /**
     * Each read builds a new flow holding null, so a PulseAdFlow wrapping it emits false.
     */
    override val adState: StateFlow<AdState?>
        get() = MutableStateFlow(null)
    override val videoService: VideoService
        get() = TODO("Not yet implemented")

    override fun destroy() {}

    /**
     * Loading is ignored, so playVideo keeps the sample asset whatever playback is passed.
     */
    override suspend fun loadVideo(
        playback: VideoPlayback,
        options: PlaybackOptions,
    ) {
    }

    /**
     * Stays null, so no ad is ever reported as ongoing.
     */
    override val ongoingAdState: StateFlow<AdState?> = MutableStateFlow(null)

    override fun reportError(exception: PlaybackException) {
    }

    private val thumbnail = MutableStateFlow(null)

    private val adError = MutableStateFlow(null)

    /**
     * Like seekTo, this leaves currentPosition and position unchanged.
     */
    override fun seek(position: Long) {
    }

    override fun onPauseAdEvent(pauseAdEvent: PauseAdEvent) {
        TODO("Not yet implemented")
    }

    override fun setSubtitleSize(subtitleSize: SubtitleSize) {
    }

    override val isPaused: StateFlow<Boolean> = MutableStateFlow(false)
    override val canSeek: StateFlow<Boolean> = MutableStateFlow(true)
    /**
     * Same instance as isLive, so both report false.
     */
    override val isLiveAsset: StateFlow<Boolean> = isLive
    override val canStartLiveFromBeginning: StateFlow<Boolean> = MutableStateFlow(false)
    override val audioLanguage: StateFlow<String?> = MutableStateFlow("en")
    override val subtitleLanguage: StateFlow<String?> = MutableStateFlow("fi")
    /**
     * Null means no ad immunity value is set; pauseAd and loadedPauseAd are likewise null.
     */
    override val adImmunity: StateFlow<Long?> = MutableStateFlow(null)
    override val pauseAd: StateFlow<PauseAd?> = MutableStateFlow(null)
    override val loadedPauseAd: StateFlow<PauseAd?> = MutableStateFlow(null)
    override val videoSize: StateFlow<VideoSize?> = MutableStateFlow(null)
    /**
     * Plain value that is not read from currentPosition; it only matches that flow's initial
     * 720000.
     */
    override val position: Long? = 720000L
    override val isRemote: Boolean = false

    // Held but not exposed through Player.
    private val playbackSpeedFlow = MutableStateFlow(1f)

    private fun languageTrack(language: String) = LanguageTrack(language)
}

/**
 * Returns a new instance on each call, and each instance holds its own flows.
 */
fun createUiTestPlayer(): UiTestPlayer = UiTestPlayer()
