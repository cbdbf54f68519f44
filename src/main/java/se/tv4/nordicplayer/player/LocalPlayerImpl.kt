/*
 * Wraps one ExoPlayer in a LocalPlayer and exposes its playback, ad, live-seek and track state as
 * StateFlows. ExoPlayer listener callbacks and the start methods feed those flows. Playback starts
 * through start or loadVideo. start fetches a playback from the video service when no usable URL
 * is known. startWithValidManifest then resets per-video state, builds analytics and ads providers
 * on a per-video lifecycle, sets DRM and track parameters, prepares ExoPlayer and picks a start
 * position. Seeks go either through the live seek session handler or straight to ExoPlayer, and ad
 * immunity can turn a seek into a full restart through restartPlayback.
 */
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
import androidx.media3.common.Metadata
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
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.CoroutineScope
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
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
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
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.ads.velnodex.VelnoDexAdsProvider
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.analytics.AnalyticsProviderFactory
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.CmpConsentString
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
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.util.DestroyableLifecycleWrapper
import se.tv4.nordicplayer.util.combineToStateFlow
import se.tv4.nordicplayer.util.getCurrentPeriod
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

/**
 * The player follows parentLifecycle: when that lifecycle is destroyed, destroy runs on its own.
 * onClose is only invoked from close, after the state flips to CLOSED.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@SuppressLint("UnsafeOptInUsageError")
@Stable
class LocalPlayerImpl(
    private val context: Context,
    application: Application,
    override val playerConfig: PlayerConfig,
    override val clientConfig: ClientConfig,
    clientAuthentication: ClientAuthentication,
    private val onClose: () -> Unit,
    parentLifecycle: Lifecycle,
    override val adsDisplayImpl: AdsDisplayImpl,
    override val videoService: VideoService,
    consentStringProvider: CmpConsentString = { null },
) : LocalPlayer() {

    // Holds the coroutine running updatePositions. startPositionUpdates cancels it on every call
    // and only relaunches it when updates are enabled.
    var destroyedJob: Job? = null

    internal var pauseAdLoader: Job? = null

    // The last paused value accepted by updatePaused. Because it is compared first, repeated
    // callbacks with the same value change nothing.
    internal var paused = false

    // Becomes true only at the very end of destroy and is read through isDestroyed.
    private var destroyed = false

    // Sums the frames reported by playerAnalyticsListener across the current video. reset sets it
    // back to zero, and diagnostics reports it.
    internal var droppedFrames = 0

    // The per-video lifecycle, created by startWithValidManifest or by reportError. reset disposes
    // it, so coroutines started on its scope belong to one video only.
    private var lifecycleWrapper: DestroyableLifecycleWrapper? = null

    // One bundle of configuration that is handed to the ads, analytics and DRM factories.
    override val playerInit = PlayerInit(
        playerConfig = playerConfig,
        clientConfig = clientConfig,
        clientAuthentication = clientAuthentication,
        consentStringProvider = consentStringProvider,
    )

    // A lifecycle derived from the parent. destroy disposes it before resetting the player.
    private val parentLifecycleWrapper = DestroyableLifecycleWrapper(parentLifecycle)

    private val lifecycleRegistry: LifecycleRegistry = parentLifecycleWrapper.lifecycle

    // Every stateIn flow and every launched job on this class runs in this scope, so they share
    // the wrapped lifecycle.
    internal val scope = lifecycleRegistry.coroutineScope

    init {
        // Ties teardown to the host: destroying the parent lifecycle releases the player even if
        // no one calls destroy directly.
        parentLifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    destroy()
                }
            },
        )
    }

    // Starts at UNINITIALISED. reset and reportError put it back there, and close sets CLOSED.
    override val playbackState = MutableStateFlow(PlaybackState.UNINITIALISED)

    // reportError sets both error flows. This one is published as error and exceptionFlow as
    // playerEvents, and reset clears each of them.
    internal val errorFlow = MutableStateFlow<PlaybackException?>(null)

    private val exceptionFlow = MutableStateFlow<PlaybackException?>(null)

    internal val isRenderingVideoFlow = MutableStateFlow(false)

    // Reads false while the state is UNINITIALISED, for example right after reset or an error,
    // even if the raw rendering flag is still true.
    override val isRenderingVideo: StateFlow<Boolean> =
        isRenderingVideoFlow.combineToStateFlow(playbackState, scope, false) { rendered, state ->
            rendered && state != PlaybackState.UNINITIALISED
        }

    // Set from forceReloadStream just before each setMediaItems. Code outside this class reads it.
    internal val playWhenReady = AtomicBoolean(true)

    // Non-null only while a live seek session is active. Several flows below use flatMapLatest on
    // it, so replacing or clearing the handler switches all of them together.
    internal val liveSeekSession = MutableStateFlow<LiveSeekSessionHandler?>(null)

    // Replays the latest action to new collectors. Because old entries are dropped when full,
    // emitters never suspend.
    internal val seekEvents = MutableSharedFlow<PlaybackAction>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // Mirrors the handler's pending seek, or a single null when there is no session.
    override val analyticsFlow = liveSeekSession.flatMapLatest { handler ->
        handler?.pendingSeekFlow ?: flowOf(null)
    }

    internal val liveOffsetSource = MutableStateFlow<Long?>(null)

    // Started lazily in scope, so it only tracks liveOffsetSource once something collects it.
    override val liveOffset = liveOffsetSource
        .map { it }
        .stateIn(scope, SharingStarted.Lazily, null)

    private val videoSizeSource = MutableStateFlow<VideoSize?>(null)

    // The stream info of the active live seek session, or null without one.
    override val liveSeekInfo = liveSeekSession.flatMapLatest { handler ->
        handler?.streamInfoFlow ?: flowOf(null)
    }.stateIn(scope, SharingStarted.Lazily, null)

    internal val positionSource = MutableStateFlow<Long?>(null)

    override val currentPosition: StateFlow<Long?> = positionSource

    internal val durationSource = MutableStateFlow<Long?>(null)

    override val duration: StateFlow<Long?> = durationSource

    // The user-facing paused flag. It starts from paused, which is false at construction, and is
    // published as isPaused.
    private val pausedState = MutableStateFlow(paused)

    // When non-null, updatePaused leaves pausedState alone. pauseWithoutUpdatingState sets it to
    // true, and play and pause clear it again.
    private val pauseOverride = MutableStateFlow<Boolean?>(null)

    // Its avc3Enabled flag is reset per video and, while set, makes setSeekPosition clamp targets
    // to at least 2000 ms.
    internal val avc3Workaround = Avc3Workaround(this)

    override val subtitleSize: MutableStateFlow<SubtitleSize?> = MutableStateFlow(null)

    // Replays the newest exception to late collectors and drops the oldest one when the buffer is
    // full.
    override val playbackEvents = MutableSharedFlow<PlaybackException>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    internal val currentTracks = MutableStateFlow<Tracks?>(null)

    internal val languageTracksSource = MutableStateFlow<LanguageTracks?>(null)

    override val languageTracks: StateFlow<LanguageTracks?> = languageTracksSource

    // Buffers up to eight metadata items for slow collectors and replays none to new ones.
    internal val timedMetadata = MutableSharedFlow<Metadata>(extraBufferCapacity = 8)

    // For each live seek handler, including null, runs emitSeekEvents in a fresh flow and lets
    // only PlaybackAction items through.
    override val events: Flow<PlaybackAction> = liveSeekSession.flatMapLatest { handler ->
        flow<Any> { emitSeekEvents(this@LocalPlayerImpl, handler) }.filterIsInstance<PlaybackAction>()
    }

    override val subtitleLanguage = MutableStateFlow<String?>(null)

    override val audioLanguage = MutableStateFlow<String?>(null)

    internal val errorFiltering = ErrorFiltering()

    // Copies ExoPlayer callbacks into the flows. Callbacks only start once the init block
    // registers this listener, by which point mediaMetadataSource and isLiveStream are already
    // initialised. Play-when-ready changes from any source go through updatePaused, so they also
    // count toward the live pause timer.
    private val playerListener = object : Player.Listener {

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            updatePaused(!playWhenReady)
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
            // The live flag is read again on every timeline change, because the same media item
            // can become live only once its manifest loads.
            isLiveStream.value = exoPlayer.isCurrentMediaItemLive
        }
    }

    private val playerAnalyticsListener = object : AnalyticsListener {

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            // Adds each reported batch to the running total, for example 3 then 5 dropped frames
            // give 8.
            this@LocalPlayerImpl.droppedFrames += droppedFrames
        }
    }

    // Set by startWithValidManifest and loadStream, rewritten with new options by seekTo and
    // setSeekPosition, and cleared by reset.
    internal val currentVideo = MutableStateFlow<PlayVideo?>(null)

    override val playVideo: StateFlow<PlayVideo?> = currentVideo

    internal val endCreditsSource = MutableStateFlow(EndCreditsState.END_CREDITS_NOT_STARTED)

    // Forced to END_CREDITS_NOT_STARTED while no video is loaded, whatever endCreditsSource holds.
    override val endCreditsState = combine(endCreditsSource, playVideo) { state, video ->
        if (video == null) EndCreditsState.END_CREDITS_NOT_STARTED else state
    }.stateIn(scope, SharingStarted.Lazily, EndCreditsState.END_CREDITS_NOT_STARTED)

    private val hasLiveSeekSession = liveSeekSession.flatMapLatest { handler ->
        flowOf(handler != null)
    }.stateIn(scope, SharingStarted.Lazily, false)

    // True for any loaded non-live asset, or while a live seek session exists. A live asset
    // without a session reads false, so setSeekPosition and pauseWithoutUpdatingState do nothing
    // for it.
    override val canSeek = combine(
        playVideo.map { video -> video != null && !video.videoPlayback.video.isLive },
        hasLiveSeekSession,
    ) { isVod, liveSeek ->
        isVod || liveSeek
    }.stateIn(scope, SharingStarted.Lazily, false)

    internal val isLiveStream = MutableStateFlow(false)

    // True when the timeline says the item is live, when a live seek session exists, or when the
    // loaded video is flagged live.
    override val isLive = combine(
        combine(isLiveStream, hasLiveSeekSession) { live, liveSeek -> live || liveSeek },
        playVideo,
    ) { live, video ->
        live || video?.videoPlayback?.video?.isLive == true
    }.stateIn(scope, SharingStarted.Lazily, false)

    override val isLiveAsset = playVideo
        .map { video -> video?.videoPlayback?.video?.isLive == true }
        .stateIn(scope, SharingStarted.Lazily, false)

    // True when the playback carries a start-over manifest, or when a live seek session can seek
    // to the start itself.
    override val canStartLiveFromBeginning = combine(
        playVideo.map { video -> video?.videoPlayback?.startOverManifestUrl != null },
        hasLiveSeekSession,
    ) { hasStartOver, liveSeek ->
        hasStartOver || liveSeek
    }.stateIn(scope, SharingStarted.Lazily, false)

    private val mediaMetadataSource = MutableStateFlow<MediaMetadata?>(null)

    // Supplies the IMA factory and the ad event stream, and handles pause ad events forwarded by
    // onPauseAdEvent.
    private val adsProviderFactory = AdsProviderFactory(this, playerInit, context, scope)

    // Built from the player settings. Its OkHttp client feeds both DRM and media loading, and its
    // address caches feed streamIpAddress in diagnostics.
    internal override val httpWorkaround = HttpWorkaround(
        playerConfig.playerSettings.httpTimeoutMs,
        playerConfig.playerSettings.dnsFallbackLookupUrl,
        playerConfig.playerSettings.dnsFallbackBootstrapIps,
    )

    // Also registered as the media source's DRM session manager provider. startWithValidManifest
    // writes the asset id and security level under drmFactory.lock for each video.
    internal val drmFactory = DrmFactory(
        this,
        playerInit,
        DefaultDataSource.Factory(context, OkHttpDataSource.Factory(httpWorkaround.getOkHttpClient())),
        clientAuthentication,
        videoService,
    )

    internal val adsProviderSource = MutableStateFlow<AdsProvider?>(null)

    // Started eagerly, so its value follows adsProviderSource even with no collectors.
    override val adsProvider = adsProviderSource
        .map { it }
        .stateIn(scope, SharingStarted.Eagerly, null)

    // Prefers the ads provider's progress and falls back to the live seek handler's ad state.
    // pause reads it to skip loading a pause ad while an ad is running.
    override val ongoingAdState: StateFlow<AdState?> = combine(
        adsProviderSource.flatMapLatest { provider -> provider?.progressFlow ?: flowOf(null) },
        liveSeekSession.flatMapLatest { handler -> handler?.adStateFlow ?: flowOf(null) },
    ) { providerState, liveSeekState ->
        providerState ?: liveSeekState
    }.stateIn(scope, SharingStarted.Eagerly, null)

    override val adState: StateFlow<AdState?> = adsProviderSource.flatMapLatest { provider ->
        provider?.progressFlow ?: flowOf(null)
    }.stateIn(scope, SharingStarted.Eagerly, null)

    // Comes from the live seek handler while one exists, and otherwise from upcomingAdBreaksOf
    // over the current ads provider.
    override val upcomingAdBreaks: StateFlow<List<UpcomingAdBreak>> = liveSeekSession.flatMapLatest { handler ->
        handler?.upcomingAdBreaksFlow ?: upcomingAdBreaksOf(adsProviderSource)
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    private val pauseAdState = MutableStateFlow<PauseAd?>(null)

    private val pauseAdVisible = MutableStateFlow(false)

    // Publishes the fetched pause ad only after a LOADED event has made it visible.
    override val loadedPauseAd = pauseAdState.combineToStateFlow(pauseAdVisible, scope, null) { pauseAd, visible ->
        pauseAd.takeIf { visible }
    }

    // Null unless the settings define adImmunityTimeMs. Every immunity branch below is skipped in
    // that case.
    internal val adImmunityManager = playerConfig.playerSettings.adImmunityTimeMs?.let {
        AdImmunityManager(this, it, scope, lifecycleRegistry)
    }

    private val analyticsProviderFactory = AnalyticsProviderFactory(this, playerInit, context, application)

    // Replaced per video and destroyed by reset. When it is empty, reportError creates a fallback
    // provider.
    private var analyticsProviders: List<AnalyticsProvider> = emptyList()

    // Assigned exactly once, at the end of the following init block.
    override val exoPlayer: ExoPlayer

    // This block must run before volumeSource and deviceStateManagers are initialised, because
    // volumeSource reads exoPlayer.volume.
    init {
        val okHttpClient = httpWorkaround.getOkHttpClient()
        val youboraConfig = analyticsProviderFactory.playerInit.playerConfig.trackingConfig?.youboraTrackingConfig
        // With a Youbora tracking config, the media source factory comes from the Youbora API.
        // Otherwise it is a DefaultMediaSourceFactory over the same OkHttp client.
        val mediaSourceFactory = youboraConfig?.let {
            analyticsProviderFactory.youboraApi.createMediaSourceFactory(
                analyticsProviderFactory.application,
                it,
                okHttpClient,
            )
        } ?: DefaultMediaSourceFactory(DefaultDataSource.Factory(analyticsProviderFactory.context, OkHttpDataSource.Factory(okHttpClient)))
        // Applied to whichever factory was chosen, so IMA ad insertion and the DRM provider work
        // with both.
        mediaSourceFactory
            .setLocalAdInsertionComponents(adsProviderFactory.imaFactory, adsDisplayImpl.stateHolder)
            .setDrmSessionManagerProvider(drmFactory)

        val renderersFactory: DefaultRenderersFactory = CustomDefaultRenderersFactory(context)
        if (playerConfig.playerSettings.forceCodecAsyncQueuing) {
            renderersFactory.forceEnableMediaCodecAsynchronousQueueing()
        }

        val trackSelector = DefaultTrackSelector(
            context,
            DefaultTrackSelector.Parameters.Builder(context)
                .setTunnelingEnabled(playerConfig.playerSettings.tunnelingEnabled)
                .build(),
            AdaptiveTrackSelection.Factory(),
        )

        val builder = ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
        // Sets a bandwidth meter only when the settings give an initial estimate, and otherwise
        // keeps ExoPlayer's default meter.
        playerConfig.playerSettings.initialBitrateEstimate?.let { bitrateEstimate ->
            builder.setBandwidthMeter(
                DefaultBandwidthMeter.Builder(context)
                    .setInitialBitrateEstimate(bitrateEstimate)
                    .build(),
            )
        }

        val player = builder.build()
        val imaFactory = adsProviderFactory.imaFactory
        // The IMA factory needs the player for providers it creates later.
        imaFactory.exoPlayer = player
        // The check avoids creating the ads loader just to attach the player. A loader created
        // afterwards gets its player from the factory.
        if (imaFactory.imaAdsLoader.isInitialized()) {
            imaFactory.imaAdsLoader.value.setPlayer(player)
        }
        player.addListener(playerListener)
        // Registered after playerListener, so for each callback the internal flows are updated
        // first.
        player.addListener(PlayerListener(this))
        player.addAnalyticsListener(playerAnalyticsListener)
        exoPlayer = player
    }

    // Seeded from ExoPlayer's volume, which is why it sits after the init block that creates the
    // player.
    internal val volumeSource = MutableStateFlow(exoPlayer.volume)

    override val adImmunity = MutableStateFlow<Long?>(null)

    private val deviceStateManagers = DeviceStateManagers(this, lifecycleRegistry, scope, context)

    // reset puts back an uncompleted deferred. loadNextPauseAd replaces it with a load from the
    // current ads provider.
    private var nextPauseAdDeferred: Deferred<PauseAd?> = CompletableDeferred()

    // Awaits the ad that was preloaded earlier, then starts loading the next one, so each pause
    // gets a fresh preloaded ad.
    suspend fun getNextPauseAd(): PauseAd? {
        val pauseAd = nextPauseAdDeferred.await()
        loadNextPauseAd()
        return pauseAd
    }

    internal fun loadNextPauseAd() {
        // Resolves to null when no ads provider is set.
        nextPauseAdDeferred = scope.async { adsProviderSource.value?.loadPauseAd() }
    }

    // Used only while a live seek session exists, to time how long the player sat paused.
    private var pauseStartTime: Long? = null

    // Accumulates paused time across pauses and is reset only when a switch to the origin stream
    // fires.
    private var pausedDuration = 0L

    // Updates the paused state, and with a live seek session switches to the origin stream after
    // long enough pauses. Example: a 4000 ms pause then a 7000 ms pause add up to 11000, which
    // exceeds 10000, so on resume playback moves to the origin stream at the handler's current
    // time and the total goes back to zero. Nothing switches when the stream is already on the
    // ORIGIN variant.
    fun updatePaused(isPaused: Boolean) {
        if (paused == isPaused) return
        paused = isPaused
        liveSeekSession.value?.let { handler ->
            if (isPaused) {
                pauseStartTime = System.currentTimeMillis()
            } else {
                pauseStartTime?.let { pauseStart ->
                    pausedDuration += max(0L, System.currentTimeMillis() - pauseStart)
                    if (playVideo.value?.playbackOptions?.usedLiveStreamVariant != LiveStreamVariant.ORIGIN && pausedDuration > 10000L) {
                        Timber.d("Paused for over 10s, switch to origin stream")
                        pausedDuration = 0L
                        handler.currentPlayerTime()?.let { handler.switchToOriginStreamAt(it, null, null, null) }
                    }
                    pauseStartTime = null
                }
            }
        }
        // Skipped while pauseOverride is set, so pauseWithoutUpdatingState can pause ExoPlayer
        // while isPaused still reads false.
        if (pauseOverride.value == null) {
            pausedState.value = isPaused
        }
        // Position polling runs only while playing.
        startPositionUpdates(!paused)
    }



    // A live seek session takes over every seek point. Otherwise START restarts a live video with
    // start options and seeks a VOD to 0. LIVE restarts only when a start-over manifest exists and
    // the LIVE variant is not already in use. Otherwise it just records live options and jumps to
    // ExoPlayer's default position.
    override fun seekTo(seekPoint: SeekPoint) {
        liveSeekSession.value?.let {
            it.switchToSeekPoint(seekPoint)
            return
        }
        val video = playVideo.value ?: return
        when (seekPoint) {
            SeekPoint.START -> if (video.videoPlayback.video.isLive) {
                startPlayback(video.videoPlayback, getPlaybackOptions().toStart(), scope, null)
            } else {
                seek(0L)
            }
            SeekPoint.LIVE -> {
                val options = getPlaybackOptions().toLive()
                if (video.videoPlayback.startOverManifestUrl != null && video.playbackOptions.usedLiveStreamVariant != LiveStreamVariant.LIVE) {
                    startPlayback(video.videoPlayback, options, scope, null)
                } else {
                    currentVideo.value = video.copy(playbackOptions = options)
                    exoPlayer.seekToDefaultPosition()
                }
            }
        }
    }

    // Waits delayMs in the given scope, then starts the playback again without touching the live
    // seek session.
    internal fun retryPlayback(playback: VideoPlayback, options: PlaybackOptions, scope: CoroutineScope, delayMs: Long) {
        scope.launch {
            delay(delayMs)
            start(options, playback, false)
        }
    }

    private fun startPlayback(playback: VideoPlayback, options: PlaybackOptions, scope: CoroutineScope, position: Long?) {
        // A non-null position replaces the options' startPositionMs, for example position 90000
        // starts at 90000 whatever the options held.
        scope.launch { start(position?.let { options.copy(startPositionMs = it) } ?: options, playback, false) }
    }



    // Clears all per-video state. liveSeekSession, pausedState, the language flows, subtitleSize
    // and playWhenReady are left alone, so they carry over to the next start.
    override fun reset() {
        mediaMetadataSource.value = null
        avc3Workaround.avc3Enabled = false
        pauseAdState.value = null
        pauseAdVisible.value = false
        videoSizeSource.value = null
        liveOffsetSource.value = null
        errorFlow.value = null
        currentTracks.value = null
        languageTracksSource.value = null
        isRenderingVideoFlow.value = false
        lifecycleWrapper?.dispose()
        lifecycleWrapper = null
        // Providers are destroyed before ExoPlayer stops, and their lists emptied so reportError
        // can tell that none exist.
        analyticsProviders.forEach { it.destroy() }
        analyticsProviders = emptyList()
        adsProviderSource.value?.destroy()
        adsProviderSource.value = null
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        endCreditsSource.value = EndCreditsState.END_CREDITS_NOT_STARTED
        playbackState.value = PlaybackState.UNINITIALISED
        startPositionUpdates(false)
        // The pause ad of the previous video cannot be handed out after this point.
        nextPauseAdDeferred = CompletableDeferred()
        exceptionFlow.value = null
        currentVideo.value = null
        droppedFrames = 0
        adImmunity.value = null
    }

    override val isDestroyed: Boolean get() = destroyed



    // Null while ExoPlayer reports C.TIME_UNSET.
    override val position: Long? get() = exoPlayer.currentPosition.takeIf { it != C.TIME_UNSET }


    override val playerEvents: StateFlow<PlaybackException?> get() = exceptionFlow


    // Converts the window position into a position inside the current period by subtracting the
    // period's offset in the window. Example: currentPosition 20000 with positionInWindowUs of
    // -3600000000 gives 20000 - (-3600000) = 3620000 ms. An empty timeline uses an offset of 0.
    override val currentPeriodPosition: Long get() {
        val timeline = exoPlayer.currentTimeline.takeIf { !it.isEmpty }
        val periodOffset = timeline?.getPeriod(exoPlayer.currentPeriodIndex, Timeline.Period(), false)?.let { Util.usToMs(it.positionInWindowUs) } ?: 0L
        return exoPlayer.currentPosition - periodOffset
    }

    override val adEvents: SharedFlow<RawAdEvent> get() = adsProviderFactory.adEvents

    override val videoSize: StateFlow<VideoSize?> get() = videoSizeSource

    // Pauses ExoPlayer without publishing a paused state. It is ignored when canSeek is false.
    override fun pauseWithoutUpdatingState() {
        if (!canSeek.value) {
            Timber.d("Ignored pauseWithoutUpdatingState as stream cannot be paused")
            return
        }
        pauseOverride.value = true
        exoPlayer.setPlayWhenReady(false)
    }

    override fun close() {
        playbackState.value = PlaybackState.CLOSED
        onClose()
    }

    // Restarts the current video at startover, or at its saved position when null, with
    // forceReloadStream set.
    override fun setLiveOffset(startover: Long?) {
        restartPlayback(startover, true, null)
    }

    // Maps the requested variant onto playback options and restarts. START without a start-over
    // manifest falls back to the origin stream at 0, and ORIGIN without a position uses 0.
    override suspend fun seekLiveStream(newPosition: LiveStreamSeek) {
        val video = playVideo.value ?: return
        val options = getPlaybackOptions()
        val playback = video.videoPlayback
        when (newPosition.variant) {
            LiveStreamVariant.LIVE, LiveStreamVariant.BACK_TO_LIVE -> start(options.toLive(), playback, true)
            LiveStreamVariant.START -> start(
                if (playback.startOverManifestUrl != null) options.toStart() else options.withOrigin(0L),
                playback,
                true,
            )
            LiveStreamVariant.ORIGIN -> start(options.withOrigin(newPosition.position ?: 0L), playback, true)
        }
    }

    // Seeks without a live seek session. Ignored when canSeek is false or no video is loaded.
    override fun setSeekPosition(position: Long) {
        if (!canSeek.value) return
        val mediaInfo = playVideo.value ?: return
        val currentPosition = exoPlayer.currentPosition.takeIf { it != C.TIME_UNSET }
        val player = exoPlayer
        val duration = player.duration.takeIf { it != C.TIME_UNSET }
        // While the avc3 workaround is on, targets are clamped up to 2000, so a seek to 500
        // becomes 2000.
        val requestedPosition = if (avc3Workaround.avc3Enabled) max(position, 2000L) else position
        // Clamps to the range 0 to duration, for example 7200000 on a 3600000 ms asset becomes
        // 3600000. An unknown duration leaves the upper side open.
        val seekPosition = requestedPosition.coerceIn(0L, duration ?: Long.MAX_VALUE)

        // With ad immunity, seeking across an ad break restarts the player so the break is handled again
        val manager = adImmunityManager
        if (currentPosition != null && manager != null && manager.immunityEnabled) {
            val immunityDuration = manager.immunityDurationMs
            val managedPlayer = this
            // Backward seek: restart when the target lands before resumePosition minus the
            // remaining immunity and an upcoming break lies in [target, resumePosition). Example:
            // resume 600000, remaining 120000, seek 300000, break at 400000 gives 300000 < 480000,
            // and 300000 <= 400000 < 600000, so playback restarts at 300000.
            if (seekPosition < currentPosition) {
                val resumePosition = managedPlayer.playVideo.value?.playbackOptions?.startPositionMs
                var immunityTimeRemaining = 0L
                manager.adStartTimeMs?.let { startTime ->
                    immunityTimeRemaining =
                        (immunityDuration - (System.currentTimeMillis() - startTime)).coerceAtLeast(0L)
                }
                if (resumePosition != null &&
                    seekPosition < resumePosition - immunityTimeRemaining &&
                    managedPlayer.upcomingAdBreaks.value.any { seekPosition <= it.position && it.position < resumePosition }
                ) {
                    Timber.d("Ad immunity bringing back an ad break, restart player, immunity time remaining: $immunityTimeRemaining")
                    setLiveOffset(seekPosition)
                    return
                }
                Timber.d("Ad immunity not bringing back an ad break, immunity time remaining: $immunityTimeRemaining")
            } else {
                // Forward seek: a break counts as skipped when it lies after the current position
                // and at or before the target. The player restarts only while the immunity window
                // started at adStartTimeMs is still running.
                val skippedBreak = managedPlayer.upcomingAdBreaks.value.any {
                    currentPosition + 1 <= it.position && it.position <= seekPosition
                }
                if (skippedBreak) {
                    val startTime = manager.adStartTimeMs
                    if (startTime != null && System.currentTimeMillis() - startTime < immunityDuration) {
                        Timber.d("Ad immunity engaged from seek, restart player")
                        setLiveOffset(seekPosition)
                        return
                    }
                }
                Timber.d(
                    "Ad immunity not engaged from seek, time: " + System.currentTimeMillis() +
                        " immunity start time: " + manager.adStartTimeMs + ", skipped break: " + skippedBreak,
                )
            }
        }

        // For live videos the options record the variant: more than 60000 ms left before the end
        // marks START, otherwise LIVE. Example: duration 3600000 and target 3000000 leave 600000,
        // so START is recorded.
        if (mediaInfo.videoPlayback.video.isLive) {
            val timeLeftFromNow = player.duration - seekPosition
            val options = mediaInfo.playbackOptions
            currentVideo.value = mediaInfo.copy(
                playbackOptions = if (timeLeftFromNow > canResumePeriod) options.toStart() else options.toLive(),
            )
        }
        startPositionUpdates(false)
        // A forward seek into the last 30000 ms of a live item jumps to the live edge instead.
        // Example: duration 1800000 and target 1780000 exceed 1770000, so seekToDefaultPosition
        // runs.
        if (player.isCurrentMediaItemLive && duration != null && seekPosition > duration - canReturnToLivePeriod &&
            currentPosition != null && seekPosition > currentPosition
        ) {
            Timber.d("Seek to live due to seeking close to live")
            player.seekToDefaultPosition()
        } else {
            player.seekTo(seekPosition)
        }
    }


    // Plays a bare URL. After reset it wraps the URL in a DASH VideoPlayback with empty video
    // fields, so currentVideo is set even when the blank-URL check then throws. Live items keep 30
    // to 60 s behind the edge at speeds from 0.9 to 1.2.
    override fun loadStream(url: String, playbackOptions: PlaybackOptions) {
        reset()
        val playback = VideoPlayback(Video("", "", null, 0.0), StreamType.DASH, url)
        currentVideo.value = PlayVideo(playback, playbackOptions)
        subtitleSize.value = playbackOptions.subtitleSize

        if (url.isBlank()) {
            throw PlaybackException("Start URL with an empty URL", null, "", diagnostics)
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

        // Records forceReloadStream before the media item is set, as startWithValidManifest does.
        playWhenReady.set(playbackOptions.forceReloadStream)
        exoPlayer.setMediaItems(ImmutableList.of(source))
        val maxBitrate = playbackOptions.maxBitRate ?: Int.MAX_VALUE
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setMaxVideoBitrate(maxBitrate).build())
        exoPlayer.setRepeatMode(if (playbackOptions.repeatPlayback) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
        exoPlayer.prepare()

        // The paused state that survived reset decides whether the new stream starts playing.
        if (pausedState.value) {
            exoPlayer.setPlayWhenReady(false)
        } else {
            exoPlayer.setPlayWhenReady(true)
        }
    }

    // A visible pause ad is closed through onPauseAdEvent, so the ads factory also sees the CLOSE
    // event. Clearing the override lets updatePaused publish pause states again.
    override fun play() {
        val pauseAd = pauseAdState.value
        if (pauseAdVisible.value && pauseAd != null) {
            onPauseAdEvent(PauseAdEvent(PauseAdEventType.CLOSE, pauseAd))
        }
        pauseAdState.value = null
        pauseAdVisible.value = false
        pausedState.value = false
        pauseOverride.value = null
        exoPlayer.setPlayWhenReady(true)
    }



    // The current video's options with the currently selected audio and subtitle languages, or
    // default options when nothing is loaded.
    fun getPlaybackOptions(): PlaybackOptions {
        val video = playVideo.value ?: return PlaybackOptions()
        val (audio, subtitle) = audioLanguage.value to subtitleLanguage.value
        return video.playbackOptions.copy(audioLanguage = audio, subtitleLanguage = subtitle)
    }

    // Tears down in order: the live seek session, then the parent-derived lifecycle, then all
    // per-video state through reset. The IMA loader is released only if it was ever created.
    // ExoPlayer is released last, after which destroyed reads true.
    override fun destroy() {
        liveSeekSession.value?.lifecycleWrapper?.dispose()
        liveSeekSession.value = null
        parentLifecycleWrapper.dispose()
        reset()
        val imaFactory = adsProviderFactory.imaFactory
        if (imaFactory.imaAdsLoader.isInitialized()) {
            imaFactory.imaAdsLoader.value.release()
        }
        deviceStateManagers.destroy()
        exoPlayer.stop()
        exoPlayer.release()
        destroyed = true
    }



    /**
     * Loads the current video again at playheadSeconds (null keeps the saved start), playing
     * only when play is set.
     */
    @Suppress("UNUSED_PARAMETER")
    internal fun reloadVideo(playheadSeconds: Long?, play: Boolean, threadId: Long?) =
        restartPlayback(startover = null, forceReload = play, position = playheadSeconds?.times(1000))

    // Reloads the current video with fresh URLs. resumeVideo is read before reset, because reset
    // clears currentVideo and the player it depends on. startover replaces the saved start
    // position and a non-null position overrides both. Example: restartPlayback(300000, true,
    // null) starts at 300000 with forceReloadStream set.
    fun restartPlayback(startover: Long?, forceReload: Boolean, position: Long?) {
        val mediaInfo = playVideo.value ?: return
        val resumeVideo = resumeVideo
        val playback = resumeVideo?.videoPlayback ?: mediaInfo.videoPlayback
        var options = resumeVideo?.playbackOptions ?: mediaInfo.playbackOptions
        if (startover != null) {
            options = options.copy(startPositionMs = startover)
        }
        reset()
        // Each URL gets a new cacheBuster parameter, so the reload requests differ from earlier
        // ones.
        val nextPlayback = playback.copy(
            manifestUrl = addCacheBuster(playback.manifestUrl),
            startOverManifestUrl = playback.startOverManifestUrl?.let { addCacheBuster(it) },
            originUrl = playback.originUrl?.let { addCacheBuster(it) },
        )
        startPlayback(nextPlayback, options.copy(forceReloadStream = forceReload), scope, position)
    }


    // At most one update job exists: any previous job is cancelled before a new one is launched.
    fun startPositionUpdates(enabled: Boolean) {
        destroyedJob?.cancel()
        if (enabled) {
            destroyedJob = scope.launch { updatePositions() }
        }
    }

    // When the combined options and playback yield no playback URL, it refreshes the token without
    // forcing it and fetches the playback by asset id. Any failure is reported through reportError
    // and start returns. A PlaybackException is passed through as is, and other exceptions are
    // wrapped with diagnostics.
    suspend fun start(startVideo: PlaybackOptions, playback: VideoPlayback, resetLiveSeek: Boolean) {
        var videoPlayback = playback
        // Without a manifest URL the playback is fetched from the video service first
        if (PlayVideo(playback, startVideo).playbackUrl.isNullOrBlank()) {
            try {
                val token = playerInit.clientAuthentication.refreshToken(false)
                videoPlayback = videoService.fetchPlayback(playback.video.assetId, token, null)
            } catch (e: Exception) {
                reportError(e as? PlaybackException ?: PlaybackException(e.message ?: "", e, null, diagnostics))
                return
            }
        }
        startWithValidManifest(startVideo, videoPlayback, resetLiveSeek)
    }


    suspend fun startWithValidManifest(playbackOptions: PlaybackOptions, playback: VideoPlayback, resetLiveSeek: Boolean) {
        // Starts from a clean state each time, so nothing from the previous video leaks into this
        // one.
        reset()
        val playVideo = PlayVideo(playback, playbackOptions)
        currentVideo.value = playVideo
        subtitleSize.value = playbackOptions.subtitleSize

        // A new lifecycle under the shared registry. Analytics and ads providers created on its
        // scope end when reset disposes it.
        val wrapper = DestroyableLifecycleWrapper(lifecycleRegistry)
        lifecycleWrapper = wrapper
        val videoLifecycle = wrapper.lifecycle
        val videoScope = videoLifecycle.coroutineScope

        analyticsProviders = analyticsProviderFactory.createProviders(playVideo, videoLifecycle, videoScope, errorFiltering)

        // The stream type picks the MIME type, so ExoPlayer does not need to infer the format from
        // the URL.
        val mediaSourceType = when (playback.streamType) {
            StreamType.HLS -> MimeTypes.APPLICATION_M3U8
            StreamType.DASH -> MimeTypes.APPLICATION_MPD
        }
        val manifestUrl = playVideo.playbackUrl

        // The playback URL can still be blank here when loadVideo passes a playback without one.
        // The error is reported after the analytics providers exist.
        if (manifestUrl.isNullOrBlank()) {
            reportError(PlaybackException("Manifest URL is empty", null, "", diagnostics))
            return
        }

        val mediaItem = MediaItem.Builder()
            .setUri(manifestUrl)
            .setMimeType(mediaSourceType)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(playback.video.title).build())
            .build()

        // Fallback DRM forces level L3. Otherwise the configured enforced level, which may be
        // null, applies.
        val securityLevel = if (playbackOptions.useFallbackDrm) {
            SecurityLevel.L3
        } else {
            playerConfig.playerSettings.enforcedSecurityLevel
        }
        // Written under the factory's lock, so a DRM session built concurrently sees a matching
        // asset id and level.
        synchronized(drmFactory.lock) {
            drmFactory.assetId = playback.video.assetId
            drmFactory.securityLevel = securityLevel
        }

        // A castlabs license adds a Widevine configuration with the token header and forced
        // sessions for video and audio. Without one the item carries no DRM configuration.
        val drmConfiguration = playback.castlabsLicense?.let { license ->
            MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                .setLicenseUri(license.url)
                .setLicenseRequestHeaders(mapOf("x-dt-auth-token" to license.token))
                .setForcedSessionTrackTypes(ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO))
                .build()
        }
        val mediaItemParamsWithDrm = mediaItem.buildUpon()
            .setDrmConfiguration(drmConfiguration)
            .build()

        // No ads for a live video on the ORIGIN variant that has an origin URL. Otherwise
        // adsMetadata is required. Non-stitched streams get an IMA provider, stitched streams get
        // VelnoDex around IMA only when enableVelnodex is set, and stitched streams without it get
        // none.
        val adsProvider: AdsProvider? =
            if (playbackOptions.usedLiveStreamVariant != LiveStreamVariant.ORIGIN || playback.originUrl == null || !playback.video.isLive) {
                if (playback.adsMetadata != null) {
                    val imaFactory = adsProviderFactory.imaFactory
                    if (!playback.isStitched) {
                        imaFactory.createAdsProvider(videoScope, playVideo)
                    } else if (playbackOptions.enableVelnodex) {
                        VelnoDexAdsProvider(
                            imaFactory.createAdsProvider(videoScope, playVideo),
                            this,
                            playerInit,
                            playVideo,
                            adsProviderFactory.adEventState,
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
        // Immunity applies only to CSAI providers.
        adImmunityManager?.setImmunityEnabled(adsProvider?.type == AdsProviderType.CSAI)
        // Turns the remaining immunity into a start time in the past. Example: duration 60000 and
        // initialAdImmunityMs 20000 give now minus 40000, leaving 20000 ms. A value of zero or
        // below, or immunity being off, sets null.
        adImmunityManager?.let { manager ->
            manager.adStartTimeMs = playbackOptions.initialAdImmunityMs
                ?.takeIf { manager.immunityEnabled && it > 0L }
                ?.let { remaining ->
                    val immunityRemaining = remaining.coerceAtLeast(0L).coerceAtMost(manager.immunityDurationMs)
                    System.currentTimeMillis() - (manager.immunityDurationMs - immunityRemaining)
                }
        }
        adImmunity.value = playbackOptions.initialAdImmunityMs

        // The provider may return a replacement media item and a start position. Both are
        // preferred below.
        val resultFromImaMediaMetadata = adsProvider?.start(mediaItemParamsWithDrm)

        playbackOptions.audioLanguage?.let { setAudioTrack(LanguageTrack(it)) }
        // Always applied, so a null subtitle language disables text tracks for the new video.
        setSubtitleTrack(LanguageTrack(playbackOptions.subtitleLanguage))

        // Live seeking needs the option on and a non-preview mode. With resetLiveSeek true an
        // existing session is kept. Otherwise it is disposed and replaced, or set to null when the
        // stream info URL or live stream info is missing.
        if (playbackOptions.enableLiveSeeking && clientConfig.playerMode != PlayerMode.PREVIEW &&
            (!resetLiveSeek || liveSeekSession.value == null)
        ) {
            // Ads count as enabled for every user tier except SVOD.
            val adsEnabled = playVideo.videoPlayback.userTier != UserTier.SVOD
            val liveStreamId = playback.streamInfoUrl
            val adImmunityDuration = playerConfig.playerSettings.adImmunityTimeMs
            liveSeekSession.value?.lifecycleWrapper?.dispose()
            val liveStreamInfo = playback.liveStreamInfo
            liveSeekSession.value = if (liveStreamId != null && liveStreamInfo != null) {
                LiveSeekSessionHandler(
                    playbackOptions.usedLiveStreamVariant,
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

        // Recorded before the item is set, as in loadStream.
        playWhenReady.set(playbackOptions.forceReloadStream)
        val startingItem = resultFromImaMediaMetadata?.mediaItem ?: mediaItemParamsWithDrm
        exoPlayer.setMediaItems(ImmutableList.of(startingItem))
        val maxBitrate = playbackOptions.maxBitRate ?: Int.MAX_VALUE
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setMaxVideoBitrate(maxBitrate).build())
        exoPlayer.prepare()

        // The start position is chosen in priority order: the ads provider's position, then the
        // live rules, then the options' start position.
        val positionToSeekTo = resultFromImaMediaMetadata?.position
        val player = exoPlayer
        when {
            positionToSeekTo != null -> player.seekTo(positionToSeekTo)
            // Live non-origin playback goes to the live edge. The exception is the START variant
            // without a start-over manifest, which seeks to startPositionMs, or to 1 when that is
            // not positive.
            playVideo.videoPlayback.video.isLive && playbackOptions.usedLiveStreamVariant != LiveStreamVariant.ORIGIN ->
                if (playVideo.videoPlayback.startOverManifestUrl == null && playbackOptions.usedLiveStreamVariant == LiveStreamVariant.START) {
                    val startPosition = playbackOptions.startPositionMs
                    player.seekTo(if (startPosition > 0L) startPosition else 1L)
                } else {
                    player.seekToDefaultPosition()
                }
            else -> {
                // Starting just after 0 keeps a pre-roll from playing again
                val skipPreroll = playbackOptions.isResumePlayback ||
                    (adsProvider != null && (playbackOptions.initialAdImmunityMs ?: 0L) > 0L)
                // Example: a resumed video at position 0 seeks to 1 instead. A fresh video without
                // immunity still starts at 0.
                val startPosition = playbackOptions.startPositionMs
                player.seekTo(
                    if (startPosition > 0L || !skipPreroll) startPosition else 1L,
                )
            }
        }

        if (playbackOptions.startPaused) {
            player.setPlayWhenReady(false)
        } else {
            player.setPlayWhenReady(true)
        }
        startNextPauseAdLoading()
    }

    // ExoPlayer is read only on the main thread. On other threads the ExoPlayer-derived entries
    // fall back to the video data or to "none", so diagnostics can be built from any thread.
    override val diagnostics: Map<String, String> get() {
        val player = exoPlayer.takeIf { Looper.getMainLooper().isCurrentThread }
        val streamUrl = player?.currentMediaItem?.localConfiguration?.uri?.toString() ?: playVideo.value?.playbackUrl

        // An ad URL is reported only while both an ad group index and an ad index are set, that
        // is, during an ad.
        val adUrl = player?.let { exo ->
            exo.getCurrentPeriod()?.let { period ->
                val adGroupIndex = exo.currentAdGroupIndex.takeIf { it != C.INDEX_UNSET }
                val adIndexInGroup = adGroupIndex?.let { exo.currentAdIndexInAdGroup.takeIf { it != C.INDEX_UNSET } }
                if (adGroupIndex != null && adIndexInGroup != null) {
                    exo.currentMediaItem?.localConfiguration?.adsConfiguration?.adTagUri
                } else {
                    null
                }
            }
        }?.toString() ?: "none"

        // Resolves the stream host through the workaround's own address cache first, then through
        // the failsafe DNS cache, and joins the matching addresses with commas.
        val streamIpAddress = streamUrl?.let { url ->
            val host = Uri.parse(url).host
            val addresses: List<InetAddress>? = host?.let {
                httpWorkaround.addressCache[it]?.let { address -> listOf(address) }
                    ?: httpWorkaround.failsafeDns.addressCache[it]
            }
            addresses?.mapNotNull { it.hostAddress }?.joinToString()
        } ?: "none"

        return mapOf(
            "assetId" to (playVideo.value?.videoPlayback?.video?.assetId ?: "none"),
            "assetName" to "${playVideo.value?.videoPlayback?.video?.seriesTitle ?: "NoSeries"} ${playVideo.value?.videoPlayback?.video?.title ?: "none"}",
            "streamUrl" to (streamUrl ?: "none"),
            "protocol" to (playVideo.value?.videoPlayback?.streamType?.toString() ?: "none"),
            "isLive" to (
                player?.isCurrentMediaItemLive == true ||
                    playVideo.value?.videoPlayback?.video?.isLive == true
                ).toString(),
            "isStartover" to (playVideo.value?.playbackOptions?.usedLiveStreamVariant == LiveStreamVariant.START).toString(),
            "isOrigin" to (playVideo.value?.playbackOptions?.usedLiveStreamVariant == LiveStreamVariant.ORIGIN).toString(),
            "positionMs" to (player?.currentPosition?.takeIf { it != C.TIME_UNSET }?.toString() ?: "none"),
            "adProvider" to (adsProviderSource.value?.name?.toString() ?: "none"),
            "adUrl" to adUrl,
            "streamIpAddress" to streamIpAddress,
            "adId" to (ongoingAdState.value?.ad?.customId ?: "none"),
            "droppedFrames" to droppedFrames.toString(),
        )
    }


    // A null track or null language disables text tracks and stores an empty string in
    // subtitleLanguage. Otherwise that language becomes the preferred text language.
    override fun setSubtitleTrack(track: LanguageTrack?) {
        val language = track?.language?.let { language ->
            language.split(*charArrayOf()).firstOrNull() ?: language
        }
        subtitleLanguage.value = language ?: ""
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setPreferredTextLanguage(language).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, language == null).setIgnoredTextSelectionFlags(1).build())
    }

    // Every event goes to the ads factory first. Only LOADED and CLOSE change the local
    // visibility.
    override fun onPauseAdEvent(pauseAdEvent: PauseAdEvent) {
        adsProviderFactory.handlePauseAdEvent(pauseAdEvent)
        when (pauseAdEvent.type) {
            PauseAdEventType.LOADED -> pauseAdVisible.value = true
            PauseAdEventType.CLOSE -> {
                pauseAdState.value = null
                pauseAdVisible.value = false
            }
            else -> {}
        }
    }

    // When no analytics providers exist, as before any video started, it builds a fresh per-video
    // lifecycle and, outside preview mode, a Youbora provider. It then publishes the error on both
    // flows.
    override fun reportError(exception: PlaybackException) {
        if (analyticsProviders.isEmpty()) {
            lifecycleWrapper?.dispose()
            val wrapper = DestroyableLifecycleWrapper(lifecycleRegistry)
            lifecycleWrapper = wrapper
            val videoScope = wrapper.lifecycle.coroutineScope
            analyticsProviders = if (analyticsProviderFactory.playerInit.clientConfig.playerMode == PlayerMode.PREVIEW) {
                emptyList()
            } else {
                listOfNotNull(analyticsProviderFactory.createYouboraProvider(null, videoScope, errorFiltering))
            }
        }
        playbackState.value = PlaybackState.UNINITIALISED
        errorFlow.value = exception
        exceptionFlow.value = exception
    }

    // Only stops ExoPlayer. Per-video state and providers stay until reset.
    override fun stop() {
        exoPlayer.stop()
    }

    // Hides any pause ad and publishes paused. When no ad is running it then fetches the next
    // pause ad, which becomes visible only after a LOADED event.
    override fun pause() {
        pauseAdState.value = null
        pauseAdVisible.value = false
        pausedState.value = true
        pauseOverride.value = null
        exoPlayer.setPlayWhenReady(false)
        if (ongoingAdState.value == null) {
            scope.launch { pauseAdState.value = getNextPauseAd() }
        }
    }


    override val isPaused: StateFlow<Boolean> get() = pausedState

    // True only when the state is PLAYING and the player is not marked paused.
    override val isPlaying: StateFlow<Boolean> = combine(playbackState, pausedState) { state, paused ->
        state == PlaybackState.PLAYING && !paused
    }.stateIn(scope, SharingStarted.Eagerly, false)

    override val buffering: StateFlow<Boolean> = playbackState
        .map { it.isRenderable }
        .stateIn(scope, SharingStarted.Eagerly, false)

    // A null language clears the preferred audio language.
    override fun setAudioTrack(languageTrack: LanguageTrack) {
        val language = languageTrack.language?.let { language ->
            language.split(*charArrayOf()).firstOrNull() ?: language
        }
        audioLanguage.value = language
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setPreferredAudioLanguage(language).build())
    }

    // Routes seeks through the live seek session when there is one. Targets below 1000 go to the
    // start, and a target inside an ad break moves to that break's end.
    override fun seek(position: Long) {
        val handler = liveSeekSession.value
        if (handler == null) {
            setSeekPosition(position)
            return
        }
        handler.pendingSeek.value = null
        if (position < 1000L) {
            handler.switchToSeekPoint(SeekPoint.START)
            return
        }
        // A position inside an ad break is moved to the end of that break
        val target = handler.findAdBreakAt(position)?.adEndTimeMsStream ?: position
        val livePosition = handler.streamInfoFlow.value?.let { info ->
            info.liveEdgeTimeMsEpoch - info.startTimeMsEpoch
        }
        val currentPosition = handler.currentPlayerTime() ?: return
        // Forward seeks past the live edge, or within 10000 ms of it, jump to LIVE.
        if (livePosition != null && position > currentPosition &&
            (target > livePosition || abs(livePosition - target) < 10000L)
        ) {
            handler.switchToSeekPoint(SeekPoint.LIVE)
        } else if (position <= currentPosition) {
            val adBreak = handler.findAdBreakAt(position)
            if (adBreak == null) {
                handler.emitSeek(target)
                handler.switchToOriginStreamAt(target, null, null, null)
            } else {
                val beforeAdBreak = max(0L, adBreak.adStartTimeMsStream - 10000L)
                if (beforeAdBreak < 1000L) {
                    handler.switchToSeekPoint(SeekPoint.START)
                } else {
                    handler.emitSeek(beforeAdBreak)
                    handler.switchToOriginStreamAt(beforeAdBreak, null, null, null)
                }
            }
        } else {
            // Forward seeks across a break play the break first. Example: current 600000, target
            // 900000 and a break from 700000 to 760000 switch to origin at 700000 with a follow-up
            // seek to 900000.
            val adBreak = handler.findUpcomingAdBreak(currentPosition, target)
            handler.emitSeek(target)
            if (adBreak == null) {
                handler.switchToOriginStreamAt(target, null, null, null)
            } else {
                handler.switchToOriginStreamAt(
                    adBreak.adStartTimeMsStream,
                    LiveStreamSeek(LiveStreamVariant.ORIGIN, target),
                    adBreak.adStartTimeMsStream,
                    adBreak.adEndTimeMsStream,
                )
            }
        }
    }


    override val isRemote: Boolean = false

    override val pauseAd: StateFlow<PauseAd?> get() = pauseAdState

    override suspend fun loadVideo(playback: VideoPlayback, options: PlaybackOptions) {
        start(options, playback, false)
    }


    // Snapshot used to restart where playback is now. Live items use the period position minus 1,
    // other items use the player position, and an unset position returns the video unchanged. The
    // snapshot carries the current languages, paused state and remaining immunity.
    override val resumeVideo: PlayVideo? get() {
        val mediaInfo = currentVideo.value ?: return null
        val position = currentPeriodPosition.takeIf { exoPlayer.isCurrentMediaItemLive }?.let { it - 1L }
            ?: exoPlayer.currentPosition.takeIf { it != C.TIME_UNSET }
            ?: return mediaInfo
        val options = mediaInfo.playbackOptions
        val (audio, subtitle) = audioLanguage.value to subtitleLanguage.value
        var usedLiveStreamVariant = options.usedLiveStreamVariant
        // More than 60000 ms into a START-variant stream that has live stream info, the resume
        // switches to the ORIGIN variant.
        if (usedLiveStreamVariant == LiveStreamVariant.START && position > 60000L) {
            val playback = mediaInfo.videoPlayback
            if (playback.streamInfoUrl != null && playback.liveStreamInfo != null) {
                usedLiveStreamVariant = LiveStreamVariant.ORIGIN
            }
        }
        val isPaused = pausedState.value
        val size = subtitleSize.value ?: options.subtitleSize
        val immunityRemaining = adImmunityManager?.getRemainingImmunityMs()
        return mediaInfo.copy(
            playbackOptions = options.copy(
                audioLanguage = audio,
                subtitleLanguage = subtitle,
                subtitleSize = size,
                startPositionMs = position,
                usedLiveStreamVariant = usedLiveStreamVariant,
                isResumePlayback = true,
                startPaused = isPaused,
                initialAdImmunityMs = immunityRemaining,
            ),
        )
    }

    override fun setSubtitleSize(subtitleSize: SubtitleSize) {
        this.subtitleSize.value = subtitleSize
    }

    override val error: StateFlow<PlaybackException?> get() = errorFlow


    // canResumePeriod is the remaining time that separates START from LIVE in setSeekPosition.
    // canReturnToLivePeriod is the window before the end that snaps forward seeks to live.
    companion object {
        private const val canResumePeriod = 60000L
        private const val canReturnToLivePeriod = 30000L

        /**
         * Appends a random UUID as a cacheBuster query parameter. An existing query is kept and
         * gains one more parameter.
         */
        fun addCacheBuster(url: String): String =
            Uri.parse(url).buildUpon()
                .appendQueryParameter("cacheBuster", UUID.randomUUID().toString())
                .build()
                .toString()
    }
}
