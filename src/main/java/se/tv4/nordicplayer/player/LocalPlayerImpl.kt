package se.tv4.nordicplayer.player

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.Stable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import androidx.media3.common.BasePlayer
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import codec.CustomMediaCodecSelector
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.AdImmunityManager
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.AdsProviderFactory
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.ads.ima.PauseAdEventType
import se.tv4.nordicplayer.ads.velnodex.VelnoDexAdsProvider
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.analytics.AnalyticsProviderFactory
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.SecurityLevel
import se.tv4.nordicplayer.devicestate.DeviceStateManagers
import se.tv4.nordicplayer.drm.DrmFactory
import se.tv4.nordicplayer.player.live.LiveSeekSessionHandler
import se.tv4.nordicplayer.player.live.LiveStreamSeek
import se.tv4.nordicplayer.player.renderers.CustomDefaultRenderersFactory
import se.tv4.nordicplayer.player.workaround.Avc3Workaround
import se.tv4.nordicplayer.player.workaround.HttpWorkaround
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.util.DestroyableLifecycleWrapper
import se.tv4.nordicplayer.util.currentPeriod
import se.tv4.nordicplayer.util.liveWindowPosition
import se.tv4.nordicplayer.util.mergeWith
import se.tv4.nordicplayer.util.zipGreedy
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.UserTier
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.view.AdsDisplayImpl
import timber.log.Timber
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

@OptIn(ExperimentalCoroutinesApi::class)
@SuppressLint("UnsafeOptInUsageError")
@Stable
class LocalPlayerImpl(
    private val context: Context,
    application: Application,
    private val playerConfig: PlayerConfig,
    private val clientConfig: ClientConfig,
    clientAuthentication: ClientAuthentication,
    consentStringProvider: () -> String?,
    parentLifecycle: Lifecycle,
    override val adsDisplayImpl: AdsDisplayImpl,
    override val videoService: VideoService,
) : LocalPlayer() {

    var destroyedJob: Job? = null

    private var paused = false

    private var destroyed = false

    private var droppedFrames = 0

    private var lifecycleWrapper: DestroyableLifecycleWrapper? = null

    private val playerInit = PlayerInit(
        playerConfig = playerConfig,
        clientConfig = clientConfig,
        clientAuthentication = clientAuthentication,
        consentStringProvider = consentStringProvider,
    )

    private val parentLifecycleWrapper = DestroyableLifecycleWrapper(parentLifecycle)

    private val lifecycleRegistry: LifecycleRegistry = parentLifecycleWrapper.lifecycle

    private val scope = lifecycleRegistry.coroutineScope

    init {
        parentLifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    destroy()
                }
            },
        )
    }

    private val playbackState = MutableStateFlow(PlaybackState.UNINITIALISED)

    private val errorFlow = MutableStateFlow<PlaybackException?>(null)

    private val exceptionFlow = MutableStateFlow<PlaybackException?>(null)

    private val isCanSeekSource = MutableStateFlow(false)

    private val isRenderingVideo: StateFlow<Boolean> =
        isCanSeekSource.zipGreedy(playbackState, scope, false) { rendered, state ->
            rendered && state != PlaybackState.UNINITIALISED
        }

    private val playWhenReady = AtomicBoolean(true)

    private val liveSeekSession = MutableStateFlow<LiveSeekSessionHandler?>(null)

    private val seekEvents = MutableSharedFlow<Long>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val analyticsFlow = liveSeekSession.flatMapLatest { handler ->
        handler?.seekTarget ?: flowOf(null)
    }

    private val liveOffsetSource = MutableStateFlow<Long?>(null)

    private val liveOffset = liveOffsetSource
        .map { it }
        .stateIn(scope, SharingStarted.Lazily, null)

    private val videoSizeSource = MutableStateFlow<VideoSize?>(null)

    private val liveSeekInfo = liveSeekSession.flatMapLatest { handler ->
        handler?.liveStreamInfo ?: flowOf(null)
    }.stateIn(scope, SharingStarted.Lazily, null)

    private val positionSource = MutableStateFlow<Long?>(null)

    private val pausedState = MutableStateFlow(paused)

    private val pauseOverride = MutableStateFlow<Boolean?>(null)

    private val avc3Workaround = Avc3Workaround(this)

    private val subtitleSize: MutableStateFlow<SubtitleSize?> = MutableStateFlow(null)

    private val playerEvents = MutableSharedFlow<PlaybackException>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val currentTracks = MutableStateFlow<Tracks?>(null)

    private val languageTracks = currentTracks.zipGreedy(subtitleSize, scope, null) { tracks, _ ->
        tracks?.groups
            ?.filter { it.type == C.TRACK_TYPE_AUDIO || it.type == C.TRACK_TYPE_TEXT }
            ?.flatMap { group -> (0 until group.length).mapNotNull { group.getTrackFormat(it).language } }
            ?.distinct()
            ?.map { LanguageTrack(it) }
    }

    private val subtitleLanguage = MutableStateFlow<String?>(null)

    private val audioLanguage = MutableStateFlow<String?>(null)

    private val errorFiltering = ErrorFiltering()

    private val playerListener = object : Player.Listener {

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            updatePaused(!playWhenReady)
        }

        override fun onRenderedFirstFrame() {
            isCanSeekSource.value = true
        }

        override fun onTracksChanged(tracks: Tracks) {
            currentTracks.value = tracks
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            videoSizeSource.value = videoSize
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            mediaMetadataSource.value = mediaMetadata
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            isLiveStream.value = (exoPlayer as BasePlayer).isCurrentMediaItemLive()
        }

        override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
            reportError(PlaybackException(error.message ?: "", error, error.errorCodeName, getDiagnostics()))
        }
    }

    private val playerAnalyticsListener = object : AnalyticsListener {

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            this@LocalPlayerImpl.droppedFrames += droppedFrames
        }
    }

    private val currentVideo = MutableStateFlow<PlayVideo?>(null)

    val playVideo: StateFlow<PlayVideo?> = currentVideo

    private val endCreditsSource = MutableStateFlow(EndCreditsState.END_CREDITS_NOT_STARTED)

    private val endCreditsState = combine(endCreditsSource, playVideo) { state, video ->
        if (video == null) EndCreditsState.END_CREDITS_NOT_STARTED else state
    }.stateIn(scope, SharingStarted.Lazily, EndCreditsState.END_CREDITS_NOT_STARTED)

    private val hasLiveSeekSession = liveSeekSession.flatMapLatest { handler ->
        flowOf(handler != null)
    }.stateIn(scope, SharingStarted.Lazily, false)

    private val canSeek = combine(
        playVideo.map { video -> video != null && !video.videoPlayback.video.isLive },
        hasLiveSeekSession,
    ) { isVod, liveSeek ->
        isVod || liveSeek
    }.stateIn(scope, SharingStarted.Lazily, false)

    private val isLiveStream = MutableStateFlow(false)

    private val isLive = combine(
        combine(isLiveStream, hasLiveSeekSession) { live, liveSeek -> live || liveSeek },
        playVideo,
    ) { live, video ->
        live || video?.videoPlayback?.video?.isLive == true
    }.stateIn(scope, SharingStarted.Lazily, false)

    private val isLiveAsset = playVideo
        .map { video -> video?.videoPlayback?.video?.isLive == true }
        .stateIn(scope, SharingStarted.Lazily, false)

    private val canStartLiveFromBeginning = combine(
        playVideo.map { video -> video?.videoPlayback?.startOverUrl != null },
        hasLiveSeekSession,
    ) { hasStartOver, liveSeek ->
        hasStartOver || liveSeek
    }.stateIn(scope, SharingStarted.Lazily, false)

    private val mediaMetadataSource = MutableStateFlow<MediaMetadata?>(null)

    private val adsProviderFactory = AdsProviderFactory(this, playerInit, context, scope)

    private val httpWorkaround = HttpWorkaround(
        playerConfig.settings.httpWorkaroundTimeout,
        playerConfig.settings.httpWorkaroundHost,
        playerConfig.settings.httpWorkaroundHosts,
    )

    private val drmFactory = DrmFactory(
        this,
        playerInit,
        DefaultDataSource.Factory(context, OkHttpDataSource.Factory(httpWorkaround.createOkHttpClient())),
        clientAuthentication,
        videoService,
    )

    private val adsProviderSource = MutableStateFlow<AdsProvider?>(null)

    private val adsProvider = adsProviderSource
        .map { it }
        .stateIn(scope, SharingStarted.Eagerly, null)

    private val ongoingAdState: StateFlow<AdState?> = combine(
        adsProviderSource.flatMapLatest { provider -> provider?.adState ?: flowOf(null) },
        liveSeekSession.flatMapLatest { handler -> handler?.adState ?: flowOf(null) },
    ) { providerState, liveSeekState ->
        providerState ?: liveSeekState
    }.stateIn(scope, SharingStarted.Eagerly, null)

    private val adState = adsProviderSource.flatMapLatest { provider ->
        provider?.slideAdState ?: flowOf(null)
    }.stateIn(scope, SharingStarted.Eagerly, null).mergeWith(drmFactory.sessionState, scope)

    val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>> = liveSeekSession.flatMapLatest { handler ->
        handler?.upcomingAdBreaks ?: flowOf(emptyList())
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    private val pauseAdState = MutableStateFlow<PauseAd?>(null)

    private val pauseAdVisible = MutableStateFlow(false)

    private val loadedPauseAd = pauseAdState.zipGreedy(pauseAdVisible, scope, null) { pauseAd, visible ->
        pauseAd.takeIf { visible }
    }

    private val adImmunityManager = playerConfig.settings.adImmunityDuration?.let {
        AdImmunityManager(this, it, scope, lifecycleRegistry)
    }

    private val analyticsProviderFactory = AnalyticsProviderFactory(this, playerInit, context, application)

    private var analyticsProviders: List<AnalyticsProvider> = emptyList()

    private val exoPlayer: ExoPlayer

    init {
        val okHttpClient = httpWorkaround.createOkHttpClient()
        val youboraConfig = analyticsProviderFactory.playerInit.playerConfig.trackingConfig?.youbora
        val mediaSourceFactory = youboraConfig?.let {
            analyticsProviderFactory.youbora.createMediaSourceFactory(
                analyticsProviderFactory.application,
                it,
                okHttpClient,
            )
        } ?: DefaultMediaSourceFactory(DefaultDataSource.Factory(analyticsProviderFactory.context))
        mediaSourceFactory
            .setLocalAdInsertionComponents(adsProviderFactory.imaAdsProviderFactory, adsDisplayImpl.adViewProvider)
            .setDrmSessionManagerProvider(drmFactory)

        val renderersFactory: DefaultRenderersFactory = CustomDefaultRenderersFactory(context)
        if (playerConfig.settings.forceAsyncQueueing) {
            renderersFactory.b.a = 1
        }
        if (playerConfig.settings.useCustomCodecSelector) {
            renderersFactory.c = CustomMediaCodecSelector()
        }

        val trackSelector = DefaultTrackSelector(
            context,
            DefaultTrackSelector.Parameters.Builder(context).apply {
                O = playerConfig.settings.trackSelectionPreference
            }.build(),
            AdaptiveTrackSelection.Factory(),
        )

        val builder = ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
        playerConfig.settings.initialBitrateEstimate?.let { bitrateEstimate ->
            builder.setBandwidthMeter(
                DefaultBandwidthMeter.Builder(context)
                    .setInitialBitrateEstimate(bitrateEstimate)
                    .build(),
            )
        }

        val player = builder.build()
        val imaFactory = adsProviderFactory.imaAdsProviderFactory
        imaFactory.player = player
        if (imaFactory.adsLoader.isInitialized()) {
            imaFactory.adsLoader.value.i(player)
        }
        player.addListener(playerListener)
        player.addAnalyticsListener(playerAnalyticsListener)
        exoPlayer = player
    }

    private val volumeSource = MutableStateFlow(exoPlayer.volume)

    private val adImmunity = MutableStateFlow<Long?>(null)

    private val deviceStateManagers = DeviceStateManagers(this, lifecycleRegistry, scope, context)

    private var nextPauseAdDeferred: Deferred<PauseAd?> = CompletableDeferred()

    suspend fun getNextPauseAd(): PauseAd? {
        val pauseAd = nextPauseAdDeferred.await()
        loadNextPauseAd()
        return pauseAd
    }

    private fun loadNextPauseAd() {
        nextPauseAdDeferred = scope.async { adsProviderSource.value?.loadPauseAd() }
    }

    fun updatePaused(isPaused: Boolean) {
        if (paused == isPaused) return
        paused = isPaused
        liveSeekSession.value?.let { handler ->
            if (isPaused) {
                handler.pauseStartTime = System.currentTimeMillis()
            } else {
                handler.pauseStartTime?.let { pauseStart ->
                    handler.pausedDuration += max(0L, System.currentTimeMillis() - pauseStart)
                    if (handler.currentVariant() != LiveStreamVariant.ORIGIN && handler.pausedDuration > 10000L) {
                        Timber.d("Paused for over 10s, switch to origin stream")
                        handler.pausedDuration = 0L
                        handler.currentPosition()?.let { handler.restartAt(it, null, null, null) }
                    }
                    handler.pauseStartTime = null
                }
            }
        }
        if (pauseOverride.value == null) {
            pausedState.value = isPaused
        }
        startPositionUpdates(!paused)
    }

    override fun getCanStartLiveFromBeginning(): StateFlow<Boolean> = canStartLiveFromBeginning

    override fun getAudioLanguage(): StateFlow<String?> = audioLanguage

    override fun seekTo(seekPoint: SeekPoint) {
        liveSeekSession.value?.let {
            it.seekTo(seekPoint)
            return
        }
        val video = playVideo.value ?: return
        when (seekPoint) {
            SeekPoint.START -> if (video.isLiveStream()) {
                startPlayback(video.videoPlayback, getPlaybackOptions().toStartOver(), scope, null)
            } else {
                seek(0L)
            }
            SeekPoint.LIVE -> {
                val options = getPlaybackOptions().toLive()
                if (video.hasStartOverManifest() && video.playbackOptions.liveStreamVariant != LiveStreamVariant.LIVE) {
                    startPlayback(video.videoPlayback, options, scope, null)
                } else {
                    currentVideo.value = video.copy(playbackOptions = options)
                    (exoPlayer as BasePlayer).seekToDefaultPosition()
                }
            }
        }
    }

    override fun getEndCreditsState(): StateFlow<EndCreditsState> = endCreditsState

    override fun getPlayerConfig(): PlayerConfig = playerConfig

    override fun getLanguageTracks(): StateFlow<*> = languageTracks

    override fun reset() {
        mediaMetadataSource.value = null
        avc3Workaround.applied = false
        pauseAdState.value = null
        pauseAdVisible.value = false
        videoSizeSource.value = null
        liveOffsetSource.value = null
        errorFlow.value = null
        currentTracks.value = null
        isCanSeekSource.value = false
        lifecycleWrapper?.destroy()
        lifecycleWrapper = null
        analyticsProviders.forEach { it.destroy() }
        analyticsProviders = emptyList()
        adsProviderSource.value?.destroy()
        adsProviderSource.value = null
        exoPlayer.stop()
        (exoPlayer as BasePlayer).Q()
        endCreditsSource.value = EndCreditsState.END_CREDITS_NOT_STARTED
        playbackState.value = PlaybackState.UNINITIALISED
        startPositionUpdates(false)
        nextPauseAdDeferred = CompletableDeferred()
        exceptionFlow.value = null
        currentVideo.value = null
        droppedFrames = 0
        adImmunity.value = null
    }

    override fun isDestroyed(): Boolean = destroyed

    override fun getPlayVideo(): StateFlow<PlayVideo?> = playVideo

    override fun getSessionState(): StateFlow<String?> = subtitleLanguage

    override fun getAdsProvider(): StateFlow<*> = adsProvider

    override fun getPosition(): Long? = exoPlayer.Y().takeIf { it != C.TIME_UNSET }

    override fun getExoPlayer(): ExoPlayer = exoPlayer

    override fun getPlayerEvents(): StateFlow<PlaybackException?> = exceptionFlow

    override fun getHttpWorkaround(): HttpWorkaround = httpWorkaround

    override fun getCurrentPeriodPosition(): Long {
        val timeline = exoPlayer.currentTimeline.takeIf { !it.isEmpty }
        val periodOffset = timeline?.getPeriod(exoPlayer.currentPeriodIndex, Timeline.Period(), false)?.let { Util.usToMs(it.positionInWindowUs) } ?: 0L
        return exoPlayer.currentPosition - periodOffset
    }

    override fun getAdEvents(): SharedFlow<*> = adsProviderFactory.adEvents

    override fun getVideoSize(): StateFlow<VideoSize?> = videoSizeSource

    override fun getPlaybackEvents(): MutableSharedFlow<PlaybackException> = playerEvents

    override fun pauseWithoutUpdatingState() {
        if (!canSeek.value) {
            Timber.d("Ignored pauseWithoutUpdatingState as stream cannot be paused")
            return
        }
        pauseOverride.value = true
        (exoPlayer as BasePlayer).setPlayWhenReady(false)
    }

    override fun close() {
        playbackState.value = PlaybackState.CLOSED
    }

    override fun setLiveOffset(startover: Long?) {
        restartPlayback(startover, true, null)
    }

    override suspend fun seekLiveStream(newPosition: LiveStreamSeek) {
        val video = playVideo.value ?: return
        val options = getPlaybackOptions()
        val playback = video.videoPlayback
        when (newPosition.variant) {
            LiveStreamVariant.LIVE -> start(options.toLive(), playback, true)
            LiveStreamVariant.START -> start(
                if (playback.startOverUrl != null) options.toStartOver() else options.toOrigin(0L),
                playback,
                true,
            )
            LiveStreamVariant.ORIGIN -> start(options.toOrigin(newPosition.position ?: 0L), playback, true)
        }
    }

    override fun setSeekPosition(position: Long) {
        if (!canSeek.value) return
        val mediaInfo = playVideo.value ?: return
        val currentPosition = exoPlayer.Y().takeIf { it != C.TIME_UNSET }
        val player = exoPlayer as BasePlayer
        val duration = player.R().takeIf { it != C.TIME_UNSET }
        val requestedPosition = if (avc3Workaround.applied) max(position, 2000L) else position
        val seekPosition = requestedPosition.coerceIn(0L, duration)

        // With ad immunity, seeking across an ad break restarts the player so the break is handled again
        val manager = adImmunityManager
        if (currentPosition != null && manager != null && manager.isEnabled) {
            val immunityDuration = manager.immunityDuration
            val managedPlayer = manager.player as LocalPlayerImpl
            if (seekPosition < currentPosition) {
                val resumePosition = managedPlayer.playVideo.value?.playbackOptions?.startPosition
                var immunityTimeRemaining = 0L
                manager.immunityStartTime?.let { startTime ->
                    immunityTimeRemaining =
                        (immunityDuration - (System.currentTimeMillis() - startTime)).coerceAtLeast(0L)
                }
                if (resumePosition != null &&
                    seekPosition < resumePosition - immunityTimeRemaining &&
                    managedPlayer.upcomingAdBreaks.value.any { seekPosition <= it.position && it.position < resumePosition }
                ) {
                    Timber.d("Ad immunity bringing back an ad break, restart player, immunity time remaining: $immunityTimeRemaining")
                    manager.player.setLiveOffset(seekPosition)
                    return
                }
                Timber.d("Ad immunity not bringing back an ad break, immunity time remaining: $immunityTimeRemaining")
            } else {
                val skippedBreak = managedPlayer.upcomingAdBreaks.value.any {
                    currentPosition + 1 <= it.position && it.position <= seekPosition
                }
                if (skippedBreak) {
                    val startTime = manager.immunityStartTime
                    if (startTime != null && System.currentTimeMillis() - startTime < immunityDuration) {
                        Timber.d("Ad immunity engaged from seek, restart player")
                        manager.player.setLiveOffset(seekPosition)
                        return
                    }
                }
                Timber.d(
                    "Ad immunity not engaged from seek, time: " + System.currentTimeMillis() +
                        " immunity start time: " + manager.immunityStartTime + ", skipped break: " + skippedBreak,
                )
            }
        }

        if (mediaInfo.isLiveStream()) {
            val timeLeftFromNow = player.R() - seekPosition
            val options = mediaInfo.playbackOptions
            currentVideo.value = mediaInfo.copy(
                playbackOptions = if (timeLeftFromNow > canResumePeriod) options.toStartOver() else options.toLive(),
            )
        }
        startPositionUpdates(false)
        if (player.isCurrentMediaItemLive() && duration != null && seekPosition > duration - canReturnToLivePeriod &&
            currentPosition != null && seekPosition > currentPosition
        ) {
            Timber.d("Seek to live due to seeking close to live")
            player.seekToDefaultPosition()
        } else {
            player.o0(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, seekPosition)
        }
    }

    override fun getPlaybackState(): StateFlow<PlaybackState> = playbackState

    override fun loadStream(url: String, playbackOptions: PlaybackOptions) {
        reset()
        val playback = VideoPlayback(Video("", "", null, 0.0), StreamType.DASH, url)
        currentVideo.value = PlayVideo(playback, playbackOptions)
        subtitleSize.value = playbackOptions.subtitleSize

        if (url.isBlank()) {
            throw PlaybackException("Start URL with an empty URL", null, "", getDiagnostics())
        }

        val source = MediaItem.Builder()
            .setUri(url)
            .setMediaMetadata(MediaMetadata.Builder().setTitle("").build())
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setMinPlaybackSpeed(0.9F)
                    .setMaxPlaybackSpeed(1.2F)
                    .setMinOffsetMs(30000L)
                    .setMaxOffsetMs(60000L)
                    .build(),
            )
            .build()

        playWhenReady.set(playbackOptions.isRestart)
        exoPlayer.setMediaSources(ImmutableList.of(source))
        val maxBitrate = playbackOptions.maxBitrate ?: Int.MAX_VALUE
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setMaxVideoBitrate(maxBitrate).build())
        exoPlayer.setRepeatMode(if (playbackOptions.repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
        exoPlayer.prepare()

        if (pausedState.value) {
            (exoPlayer as BasePlayer).setPlayWhenReady(false)
        } else {
            (exoPlayer as BasePlayer).setPlayWhenReady(true)
        }
    }

    override fun play() {
        val pauseAd = pauseAdState.value
        if (pauseAdVisible.value && pauseAd != null) {
            onPauseAdEvent(PauseAdEvent(PauseAdEventType.CLOSE, pauseAd))
        }
        pauseAdState.value = null
        pauseAdVisible.value = false
        pausedState.value = false
        pauseOverride.value = null
        (exoPlayer as BasePlayer).setPlayWhenReady(true)
    }

    override fun getAdState(): StateFlow<*> = adState

    override fun getUpcomingAdBreaks(): StateFlow<List<UpcomingAdBreak>> = upcomingAdBreaks

    fun getPlaybackOptions(): PlaybackOptions {
        val video = playVideo.value ?: return PlaybackOptions()
        val (audio, subtitle) = audioLanguage.value to subtitleLanguage.value
        return video.playbackOptions.copy(audioLanguage = audio, subtitleLanguage = subtitle)
    }

    override fun destroy() {
        liveSeekSession.value?.let {
            it.infoUpdater.lifecycleWrapper.destroy()
            it.lifecycleWrapper.destroy()
        }
        liveSeekSession.value = null
        parentLifecycleWrapper.destroy()
        reset()
        val imaFactory = adsProviderFactory.imaAdsProviderFactory
        if (imaFactory.adsLoader.isInitialized()) {
            imaFactory.adsLoader.value.h()
        }
        deviceStateManagers.destroy()
        exoPlayer.stop()
        exoPlayer.release()
        destroyed = true
    }

    override fun getOngoingAdState(): StateFlow<AdState?> = ongoingAdState

    override fun getAdImmunity(): StateFlow<Long?> = adImmunity

    fun restartPlayback(startover: Long?, forceReload: Boolean, position: Long?) {
        val mediaInfo = playVideo.value ?: return
        val resumeVideo = getResumeVideo()
        val playback = resumeVideo?.videoPlayback ?: mediaInfo.videoPlayback
        var options = resumeVideo?.playbackOptions ?: mediaInfo.playbackOptions
        if (startover != null) {
            options = options.copy(startPosition = startover)
        }
        reset()
        val nextPlayback = playback.copy(
            url = addCacheBuster(playback.url),
            startOverUrl = playback.startOverUrl?.let { addCacheBuster(it) },
            alternativeUrl = playback.alternativeUrl?.let { addCacheBuster(it) },
        )
        startPlayback(nextPlayback, options.copy(isRestart = forceReload), scope, position)
    }

    override fun getIsLiveAsset(): StateFlow<Boolean> = isLiveAsset

    fun startPositionUpdates(enabled: Boolean) {
        destroyedJob?.cancel()
        if (enabled) {
            destroyedJob = scope.launch {
                while (isActive) {
                    positionSource.value = exoPlayer.currentPosition
                    delay(1000L)
                }
            }
        }
    }

    override fun getPlaybackStatus(): StateFlow<PauseAd?> = pauseAdState

    suspend fun start(startVideo: PlaybackOptions, playback: VideoPlayback, resetLiveSeek: Boolean) {
        var videoPlayback = playback
        // Without a manifest URL the playback is fetched from the video service first
        if (PlayVideo(playback, startVideo).manifestUrl().isBlank()) {
            try {
                val token = playerInit.clientAuthentication.getToken(true)
                videoPlayback = videoService.fetchPlayback(playback.video.id, token, playback.streamInfoUrl)
            } catch (e: Exception) {
                reportPlaybackError(playback.video.id, e)
                return
            }
        }
        startWithValidManifest(startVideo, videoPlayback, resetLiveSeek)
    }

    override fun getLiveOffset(): StateFlow<*> = liveOffset

    suspend fun startWithValidManifest(playbackOptions: PlaybackOptions, playback: VideoPlayback, resetLiveSeek: Boolean) {
        reset()
        val playVideo = PlayVideo(playback, playbackOptions)
        currentVideo.value = playVideo
        subtitleSize.value = playbackOptions.subtitleSize

        val wrapper = DestroyableLifecycleWrapper(lifecycleRegistry)
        lifecycleWrapper = wrapper
        val videoLifecycle = wrapper.lifecycle
        val videoScope = videoLifecycle.coroutineScope

        analyticsProviders = analyticsProviderFactory.createProviders(playVideo, videoLifecycle, videoScope, errorFiltering)

        val mediaSourceType = when (playback.streamType) {
            StreamType.HLS -> MimeTypes.APPLICATION_M3U8
            StreamType.DASH -> MimeTypes.APPLICATION_MPD
        }
        val manifestUrl = playVideo.manifestUrl()

        if (manifestUrl.isBlank()) {
            reportPlaybackError(
                playback.video.id,
                PlaybackException("Manifest URL is empty", null, "", getDiagnostics()),
            )
            return
        }

        val mediaItem = MediaItem.Builder()
            .setUri(manifestUrl)
            .setMimeType(mediaSourceType)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(playback.video.title).build())
            .build()

        val securityLevel = if (playbackOptions.forceL3) {
            SecurityLevel.L3
        } else {
            drmFactory.playerInit.playerConfig.settings.securityLevel
        }
        synchronized(drmFactory.lock) {
            drmFactory.streamInfoId = playback.video.id
            drmFactory.streamInfoUrl = playback.streamInfoUrl
            drmFactory.wrmHeader = null
            drmFactory.securityLevel = securityLevel
        }

        val drmConfiguration = playback.castlabsLicense?.let { license ->
            MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                .setLicenseUri(license.licenseUrl)
                .setLicenseRequestHeaders(mapOf("x-dt-auth-token" to license.token))
                .setForcedSessionTrackTypes(ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO))
                .build()
        }
        val mediaItemParamsWithDrm = mediaItem.buildUpon()
            .setDrmConfiguration(drmConfiguration)
            .build()

        val adsProvider: AdsProvider? =
            if (playbackOptions.liveStreamVariant != LiveStreamVariant.ORIGIN || playback.originUrl == null || !playback.video.isLive) {
                if (playback.adsConfig != null) {
                    val imaFactory = adsProviderFactory.imaAdsProviderFactory
                    if (!playback.isServerSideAds) {
                        imaFactory.create(videoScope, playVideo)
                    } else if (playbackOptions.velnodexEnabled) {
                        VelnoDexAdsProvider(
                            imaFactory.create(videoScope, playVideo),
                            adsProviderFactory.player,
                            adsProviderFactory.playerInit,
                            playVideo,
                            adsProviderFactory.adsState,
                            videoScope,
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }

        adsProviderSource.value = adsProvider
        adImmunityManager?.onAdsProviderChanged(adsProvider?.getType() == AdsProviderType.CSAI)
        adImmunityManager?.let { manager ->
            manager.immunityStartTime = playbackOptions.adImmunityRemaining
                ?.takeIf { manager.isEnabled && it > 0L }
                ?.let { remaining ->
                    val immunityRemaining = remaining.coerceAtLeast(0L).coerceAtMost(manager.immunityDuration)
                    System.currentTimeMillis() - (manager.immunityDuration - immunityRemaining)
                }
        }
        adImmunity.value = playbackOptions.adImmunityRemaining

        val resultFromImaMediaMetadata = adsProvider?.prepare(mediaItemParamsWithDrm)

        playbackOptions.audioLanguage?.let { setAudioTrack(LanguageTrack(it)) }
        setSubtitleTrack(LanguageTrack(playbackOptions.subtitleLanguage))

        if (playbackOptions.liveSeekEnabled && clientConfig.playerMode != PlayerMode.PREVIEW &&
            (!resetLiveSeek || liveSeekSession.value == null)
        ) {
            val adsEnabled = playVideo.videoPlayback.userTier != UserTier.SVOD
            val liveStreamId = playback.liveStreamId
            val adImmunityDuration = playerConfig.settings.adImmunityDuration
            liveSeekSession.value?.let {
                it.infoUpdater.lifecycleWrapper.destroy()
                it.lifecycleWrapper.destroy()
            }
            val liveStreamInfo = playback.liveStreamInfo
            liveSeekSession.value = if (liveStreamId != null && liveStreamInfo != null) {
                LiveSeekSessionHandler(
                    playbackOptions.liveStreamVariant,
                    liveStreamId,
                    liveStreamInfo,
                    videoService,
                    adsEnabled,
                    adImmunityDuration,
                    this,
                    lifecycleRegistry,
                )
            } else {
                null
            }
        }

        playWhenReady.set(playbackOptions.isRestart)
        val startingItem = resultFromImaMediaMetadata?.mediaItem ?: mediaItemParamsWithDrm
        exoPlayer.setMediaSources(ImmutableList.of(startingItem))
        val maxBitrate = playbackOptions.maxBitrate ?: Int.MAX_VALUE
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setMaxVideoBitrate(maxBitrate).build())
        exoPlayer.prepare()

        val positionToSeekTo = resultFromImaMediaMetadata?.position
        val player = exoPlayer as BasePlayer
        when {
            positionToSeekTo != null -> player.o0(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, positionToSeekTo)
            playVideo.videoPlayback.video.isLive && playbackOptions.liveStreamVariant != LiveStreamVariant.ORIGIN ->
                if (!playVideo.hasStartOverManifest() && playbackOptions.liveStreamVariant == LiveStreamVariant.START) {
                    val startPosition = playbackOptions.startPosition
                    player.o0(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, if (startPosition > 0L) startPosition else 1L)
                } else {
                    player.seekToDefaultPosition()
                }
            else -> {
                // Starting just after 0 keeps a pre-roll from playing again
                val skipPreroll = playbackOptions.isResumed ||
                    (adsProvider != null && (playbackOptions.adImmunityRemaining ?: 0L) > 0L)
                val startPosition = playbackOptions.startPosition
                player.o0(
                    Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                    if (startPosition > 0L || !skipPreroll) startPosition else 1L,
                )
            }
        }

        if (playbackOptions.startPaused) {
            player.setPlayWhenReady(false)
        } else {
            player.setPlayWhenReady(true)
        }
        scope.launch { loadNextPauseAd() }
    }

    override fun getClientConfig(): ClientConfig = clientConfig

    override fun getDiagnostics(): Map<String, String> {
        val player = exoPlayer.takeIf { Looper.getMainLooper().isCurrentThread }
        val streamUrl = player?.let { (it as BasePlayer).currentMediaItem }?.localConfiguration?.uri?.toString() ?: playVideo.value?.manifestUrl()

        val adUrl = player?.let { exo ->
            exo.currentPeriod()?.let { period ->
                val adGroupIndex = exo.y().takeIf { it != C.INDEX_UNSET }
                val adIndexInGroup = adGroupIndex?.let { exo.W().takeIf { it != C.INDEX_UNSET } }
                if (adGroupIndex != null && adIndexInGroup != null) {
                    period.g.a(adGroupIndex).e?.getOrNull(adIndexInGroup)?.b?.a
                } else {
                    null
                }
            }
        }?.toString() ?: "none"

        val streamIpAddress = streamUrl?.let { url ->
            val host = Uri.parse(url).host
            val addresses: List<InetAddress>? = host?.let {
                httpWorkaround.resolvedAddresses[it]?.let { address -> listOf(address) }
                    ?: httpWorkaround.failsafeDns.cachedAddresses[it]
            }
            addresses?.mapNotNull { it.hostAddress }?.joinToString()
        } ?: "none"

        return mapOf(
            "assetId" to (playVideo.value?.videoPlayback?.video?.id ?: "none"),
            "assetName" to "${playVideo.value?.videoPlayback?.video?.seriesTitle ?: "NoSeries"} ${playVideo.value?.videoPlayback?.video?.title ?: "none"}",
            "streamUrl" to (streamUrl ?: "none"),
            "protocol" to (playVideo.value?.videoPlayback?.streamType?.toString() ?: "none"),
            "isLive" to (
                player?.let { (it as BasePlayer).isCurrentMediaItemLive() } == true ||
                    playVideo.value?.videoPlayback?.video?.isLive == true
                ).toString(),
            "isStartover" to (playVideo.value?.playbackOptions?.liveStreamVariant == LiveStreamVariant.START).toString(),
            "isOrigin" to (playVideo.value?.playbackOptions?.liveStreamVariant == LiveStreamVariant.ORIGIN).toString(),
            "positionMs" to (player?.Y()?.takeIf { it != C.TIME_UNSET }?.toString() ?: "none"),
            "adProvider" to (adsProviderSource.value?.getName()?.toString() ?: "none"),
            "adUrl" to adUrl,
            "streamIpAddress" to streamIpAddress,
            "" to (ongoingAdState.value?.ad?.id ?: "none"),
            "droppedFrames" to droppedFrames.toString(),
        )
    }

    override fun getCanSeek(): StateFlow<Boolean> = canSeek

    override fun setSubtitleTrack(track: LanguageTrack?) {
        val language = track?.language?.let { language ->
            language.split(*charArrayOf()).firstOrNull() ?: language
        }
        subtitleLanguage.value = language ?: ""
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setPreferredTextLanguage(language).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, language == null).setIgnoredTextSelectionFlags(1).build())
    }

    override fun onPauseAdEvent(pauseAdEvent: PauseAdEvent) {
        adsProviderFactory.onPauseAdEvent(pauseAdEvent)
        when (pauseAdEvent.type) {
            PauseAdEventType.LOADED -> pauseAdVisible.value = true
            PauseAdEventType.CLOSE -> {
                pauseAdState.value = null
                pauseAdVisible.value = false
            }
        }
    }

    override fun reportError(exception: PlaybackException) {
        if (analyticsProviders.isEmpty()) {
            lifecycleWrapper?.destroy()
            val wrapper = DestroyableLifecycleWrapper(lifecycleRegistry)
            lifecycleWrapper = wrapper
            val videoScope = wrapper.lifecycle.coroutineScope
            analyticsProviders = if (analyticsProviderFactory.playerInit.clientConfig.playerMode == PlayerMode.PREVIEW) {
                emptyList()
            } else {
                listOfNotNull(analyticsProviderFactory.createProvider(null, videoScope, errorFiltering))
            }
        }
        playbackState.value = PlaybackState.UNINITIALISED
        errorFlow.value = exception
        exceptionFlow.value = exception
    }

    override fun getPlayerInit(): PlayerInit = playerInit

    override fun pause() {
        pauseAdState.value = null
        pauseAdVisible.value = false
        pausedState.value = true
        pauseOverride.value = null
        (exoPlayer as BasePlayer).setPlayWhenReady(false)
        if (ongoingAdState.value == null) {
            scope.launch { pauseAdState.value = getNextPauseAd() }
        }
    }

    override fun getWatchProgress(): StateFlow<Boolean> = isRenderingVideo

    override fun getIsPaused(): StateFlow<Boolean> = pausedState

    override fun setAudioTrack(languageTrack: LanguageTrack) {
        val language = languageTrack.language?.let { language ->
            language.split(*charArrayOf()).firstOrNull() ?: language
        }
        audioLanguage.value = language
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setPreferredAudioLanguage(language).build())
    }

    override fun seek(position: Long) {
        val handler = liveSeekSession.value
        if (handler == null) {
            setSeekPosition(position)
            return
        }
        handler.pendingSeek = null
        handler.seekTarget.value = null
        if (position < 1000L) {
            handler.seekTo(SeekPoint.START)
            return
        }
        // A position inside an ad break is moved to the end of that break
        val target = handler.liveStreamInfo.value?.adBreaks
            ?.firstOrNull { position < it.end && it.start <= position }
            ?.end
            ?: position
        val livePosition = handler.liveStreamInfo.value?.let { info ->
            System.currentTimeMillis() - handler.infoUpdater.lastUpdateTime + (info.endTime - info.startTime)
        }
        val currentPosition = handler.currentPosition() ?: return
        if (livePosition != null && position > currentPosition &&
            (target > livePosition || abs(livePosition - target) < 10000L)
        ) {
            handler.seekTo(SeekPoint.LIVE)
        } else if (position <= currentPosition) {
            val adBreak = handler.adBreakAt(position)
            if (adBreak == null) {
                handler.recordSeek(target)
                handler.restartAt(target, null, null, null)
            } else {
                val beforeAdBreak = max(0L, adBreak.start - 10000L)
                if (beforeAdBreak < 1000L) {
                    handler.seekTo(SeekPoint.START)
                } else {
                    handler.recordSeek(beforeAdBreak)
                    handler.restartAt(beforeAdBreak, null, null, null)
                }
            }
        } else {
            val adBreak = handler.adBreakBetween(currentPosition, target)
            handler.recordSeek(target)
            if (adBreak == null) {
                handler.restartAt(target, null, null, null)
            } else {
                handler.restartAt(
                    adBreak.start,
                    LiveStreamSeek(LiveStreamVariant.ORIGIN, target),
                    adBreak.id,
                    adBreak.end,
                )
            }
        }
    }

    override fun getLiveSeekInfo(): StateFlow<*> = liveSeekInfo

    override fun isRemote(): Boolean = false

    override fun getLoadedPauseAd(): StateFlow<PauseAd?> = loadedPauseAd

    override suspend fun loadVideo(playback: VideoPlayback, options: PlaybackOptions) {
        start(options, playback, false)
    }

    override fun getAnalyticsFlow(): Flow<*> = analyticsFlow

    override fun getResumeVideo(): PlayVideo? {
        val mediaInfo = currentVideo.value ?: return null
        val position = exoPlayer.liveWindowPosition()?.let { it - 1L }
            ?: exoPlayer.Y().takeIf { it != C.TIME_UNSET }
            ?: return mediaInfo
        val options = mediaInfo.playbackOptions
        val liveOffset = (if (options.liveSeekEnabled) liveOffsetSource.value else 0L) ?: 0L
        val (audio, subtitle) = audioLanguage.value to subtitleLanguage.value
        var usedLiveStreamVariant = options.liveStreamVariant
        if (usedLiveStreamVariant == LiveStreamVariant.START && position > 60000L) {
            val playback = mediaInfo.videoPlayback
            if (playback.liveStreamId != null && playback.liveStreamInfo != null) {
                usedLiveStreamVariant = LiveStreamVariant.ORIGIN
            }
        }
        val isPaused = pausedState.value
        val size = subtitleSize.value ?: options.subtitleSize
        val immunityRemaining = adImmunityManager?.remainingImmunity()
        return mediaInfo.copy(
            playbackOptions = options.copy(
                audioLanguage = audio,
                subtitleLanguage = subtitle,
                subtitleSize = size,
                startPosition = position,
                liveOffset = liveOffset,
                liveStreamVariant = usedLiveStreamVariant,
                isResumed = true,
                startPaused = isPaused,
                adImmunityRemaining = immunityRemaining,
            ),
        )
    }

    override fun setSubtitleSize(subtitleSize: SubtitleSize) {
        this.subtitleSize.value = subtitleSize
    }

    override fun getError(): StateFlow<PlaybackException?> = errorFlow

    override fun isLive(): StateFlow<Boolean> = isLive

    companion object {
        private const val canResumePeriod = 60000L
        private const val canReturnToLivePeriod = 30000L

        fun addCacheBuster(url: String): String =
            Uri.parse(url).buildUpon()
                .appendQueryParameter("cacheBuster", UUID.randomUUID().toString())
                .build()
                .toString()
    }
}
