package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdState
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
    /**
     * Reading any of these three throws NotImplementedError, so UI under test must not touch them.
     */
    override val clientConfig: ClientConfig
        get() = TODO("Not yet implemented")
    override val playerInit: PlayerInit
        get() = TODO("Not yet implemented")
    override val config: PlayerConfig
        get() = TODO("Not yet implemented")

    /**
     * The single video has an intro breakpoint from 0 to 1200000, which is the first half of the
     * 2400000 held in durationFlow.
     */
    private val playVideo = MutableStateFlow(
        PlayVideo(
            playback = VideoPlayback(
                video = Video(
                    id = "abc123",
                    title = "Video title",
                    description = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Morbi id lacus vitae nunc ornare viverra in eget felis. Vestibulum suscipit, purus a vulputate venenatis, lectus leo venenatis lacus, in semper enim nibh in urna. Aenean posuere dolor nisl, et venenatis ex auctor ac. Integer iaculis, ex eget porta luctus, enim dolor vulputate nisi, a consectetur felis mi non turpis.",
                    duration = 60.0,
                    imageUrl = "https://picsum.photos/1600/900",
                    episodeNumber = 3,
                    seasonNumber = 2
                ),
                streamType = StreamType.DASH,
                streamUrl = "https://test.invalid",
                mediaBreakpoints = listOf(MediaBreakpoint(type = MediaBreakpointType.INTRO, from = 0, to = 1200000))
            ),
            options = PlaybackOptions()
        )
    )
    override val playbackProgress: StateFlow<PlayVideo> = playVideo

    /**
     * play() throws, while pause, stop and seek do nothing.
     */
    override fun play() {
        TODO("Not yet implemented")
    }

    override fun pause() {
    }

    override fun stop() {
    }

    override fun seekTo(seekPoint: SeekPoint) {
    }

    /**
     * This is always false and does not follow playbackState, which starts at PLAYING.
     */
    override fun isPlaying(): Boolean {
        return false
    }

    private val playbackState = MutableStateFlow(PlaybackState.PLAYING)
    override val audioTracks: StateFlow<PlaybackState> = playbackState

    /**
     * MutableStateFlow(null) infers Nothing?, so this flow can only ever hold null. StateFlow's
     * covariance lets it stand in for the nullable type. The other flows started with null work
     * the same way.
     */
    private val errorState = MutableStateFlow(null)
    override val error: StateFlow<PlaybackException?> = errorState

    private val castState = MutableStateFlow(null)
    override val playbackStatus: StateFlow<String?> = castState

    /**
     * This flow has no replay or buffer, and nothing in this class emits to it, so collectors wait
     * and receive no events.
     */
    private val events = MutableSharedFlow<PlayerEventType>()
    override val eventFlow: Flow<PlayerEventType> = events

    override fun getCurrentVideo(): PlayVideo {
        TODO("Not yet implemented")
    }

    private val ready = MutableStateFlow(true)
    override val watchProgress: StateFlow<Boolean> = ready

    /**
     * Each selected track also appears in its list: en among the audio tracks and fi among the
     * subtitles.
     */
    private val languageTracks = MutableStateFlow(
        LanguageTracks(
            audio = listOf(
                languageTrack("fi"),
                languageTrack("en"),
                languageTrack("sv"),
            ),
            subtitle = listOf(
                languageTrack("fi"),
                languageTrack("sv"),
            ),
            selectedAudio = languageTrack("en"),
            selectedSubtitle = languageTrack("fi"),
            null
        )
    )
    override val trackMap = languageTracks

    override fun selectAudioTrack(launguageTrack: LanguageTrack?) {
    }

    override fun selectSubtitleTrack(languageTrack: LanguageTrack) {
    }

    private val seekPoint = MutableStateFlow(null)
    override val subtitleState: StateFlow<SeekPoint?> = seekPoint

    /**
     * 720000 is 30% of the 2400000 in durationFlow, which is inside the intro breakpoint.
     */
    private val position = MutableStateFlow(720000L)
    override val playbackEvents: StateFlow<Long> = position

    private val durationFlow = MutableStateFlow(2400000L)
    override val bitrate: StateFlow<Long> = durationFlow

    private val live = MutableStateFlow(false)
    override val isLive: StateFlow<Boolean> = live

    /**
     * A new flow is built on every read, so the value is always null and no update reaches an
     * earlier collector.
     */
    override val duration: StateFlow<Long?>
        get() = MutableStateFlow(null)

    private val buffering = MutableStateFlow(false)
    override val bufferState: StateFlow<Boolean> = buffering

    private val playWhenReady = MutableStateFlow(true)
    override val playbackSpeed: StateFlow<Boolean> = playWhenReady

    // Held but not exposed through Player.
    private val subtitleSize = MutableStateFlow(null)

    // Held but not exposed through Player.
    private val playbackException = MutableStateFlow(null)

    private val adsEnabled = MutableStateFlow(true)
    override val sessionState: StateFlow<Boolean> = adsEnabled

    private val endCreditsState = MutableStateFlow(EndCreditsState.END_CREDITS_NOT_STARTED)
    override val videoSize: StateFlow<EndCreditsState> = endCreditsState

    private val controlsVisible = MutableStateFlow(true)
    override val currentPosition: StateFlow<Boolean> = controlsVisible

    /**
     * The breaks sit at the start, middle and end of 2400000, and none has an ad attached.
     */
    private val upcomingAdBreaks =
        MutableStateFlow(
            listOf(
                UpcomingAdBreak(
                    atMs = 0,
                    ad = null
                ),
                UpcomingAdBreak(
                    atMs = 1200000,
                    ad = null
                ),
                UpcomingAdBreak(
                    atMs = 2400000,
                    ad = null
                )
            )
        )
    override val subtitleTracks: StateFlow<List<UpcomingAdBreak>> = upcomingAdBreaks

    override val isMuted: Boolean
        get() = false
    /**
     * A new null flow is built on each read, so a PulseAdFlow over it emits false.
     */
    override val adState: StateFlow<AdState?>
        get() = MutableStateFlow(null)
    override val videoService: VideoService
        get() = TODO("Not yet implemented")

    override fun destroy() {}

    override suspend fun loadVideo(
        playback: VideoPlayback,
        options: PlaybackOptions,
    ) {
    }

    private val currentAd = MutableStateFlow<AdsData?>(null)
    override val qualityLevels: StateFlow<AdsData?> = currentAd

    override fun reportError(exception: PlaybackException) {
    }

    private val thumbnail = MutableStateFlow(null)
    override val streamInfo: StateFlow<StreamInfo?> = thumbnail

    private val adError = MutableStateFlow(null)
    override val trickplayImage: StateFlow<AdErrorType?> = adError

    override fun seek(seekTo: Long) {
    }

    override fun onPauseAd(pauseAdEvent: PauseAdEvent) {
        TODO("Not yet implemented")
    }

    override fun selectSubtitleSize(subtitleSize: SubtitleSize) {
    }

    override val headers: Map<DrmSpecType, String> = mapOf()

    // Held but not exposed through Player.
    private val playbackSpeedFlow = MutableStateFlow(1f)

}
