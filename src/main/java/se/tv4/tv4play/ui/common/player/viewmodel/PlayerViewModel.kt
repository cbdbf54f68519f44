/*
 * Drives a video player screen: fetchVideoAsset loads an asset's metadata and its video playback
 * in parallel, then publishes a loading, playable, no-access or error state through contentState
 * and a matching PlayerUiState through uiState. Callers go through startPlayback or the TV
 * loadAsset overload, which store the asset id and play options in mutable fields before fetching,
 * and retry reuses those fields. Metadata and video requests pass through withRetry, and video
 * requests also refresh the client access token once when unauthorized. Once a Playable state is
 * published, updatePlayerPosition adds an end-screen recommendation to it. A channel list is
 * prefetched and cached alongside every load whose id passes the check.
 */
package se.tv4.tv4play.ui.common.player.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

import kotlin.time.Duration.Companion.minutes

import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.PlayableAssetApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.parental.ParentalRatingFinland
import se.tv4.tv4play.domain.model.content.parental.ParentalRatingSweden
import se.tv4.tv4play.domain.model.content.parental.ParentalRestrictionReasonType
import se.tv4.tv4play.domain.model.content.playable.AssetPlayback
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.pnc.PushNextContent
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.endscreen.EndScreenService
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.isRetryable
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.player.model.PlayerUiState

import timber.log.Timber

/**
 * The given coroutineScope only backs the VideoServiceImpl, while the view model's own loads run
 * in viewModelScope. skipAccessCheck makes fetchVideoAsset wait for the asset metadata before
 * choosing how to request the video, as it also does for users without a session.
 */
class PlayerViewModel(
    private val playableAssetApi: PlayableAssetApi,
    private val authService: AuthService,
    private val userStore: UserStore,
    private val channelApi: ChannelApi,
    private val globalStateService: GlobalStateService,
    playerConfigurationProvider: PlayerConfigurationProvider,
    coroutineScope: CoroutineScope,
    private val skipAccessCheck: Boolean,
    private val endScreenService: EndScreenService,
    private val logoutAction: LogoutAction,
) : ViewModel() {

    /**
     * Holds the last value passed to startPlayback, so retry starts a reload under the same
     * position rule.
     */
    var startFromBeginning: Boolean = false

    /**
     * Only publishPlayback sets this, to the published asset or null. playingChannelId, programId
     * and nextContentIndex read it.
     */
    private var currentAsset: PlayableAsset? = null

    /** The id of the channel now playing; null while no channel plays. */
    val playingChannelId: String?
        get() = (currentAsset as? Channel)?.id

    /**
     * Reported as isStartover in the next Playable state, then cleared by publishPlayback.
     * startPlayback keeps the current value when its argument is left at the default.
     */
    var restartRequested: Boolean = false
    var pushNextContent: PushNextContent? = null

    /**
     * Stored by startPlayback and read by fetchVideoAsset. It is not cleared on failure, so retry
     * loads the same id.
     */
    var videoAssetId: String? = null
        private set

    // only used for Channels
    private var channels: List<Channel> = emptyList()
    /**
     * Time of the last successful fetch, compared by five-minute slot in getChannels.
     */
    private var channelsFetchedAt: Long? = null
    /**
     * Holds the in-flight fetch so that callers arriving while it runs await the same request
     * instead of starting another. It is cleared when the fetch succeeds or throws a
     * RemoteApiException.
     */
    private var pendingChannels: Deferred<List<Channel>>? = null
    suspend fun getChannels(): List<Channel> {
        pendingChannels?.run {
            return this.await()
        }

        // The cached list is reused while the fetch time falls in the current five-minute slot
        val shouldReload = run {
            if (this.channels.isEmpty()) {
                return@run true
            }
            val fetchedAt = channelsFetchedAt ?: return@run true
            // Compares slot numbers rather than elapsed time. A fetch at 299,000 ms checked at
            // 301,000 ms gives slots 0 and 1, so the list reloads after two seconds, while a fetch
            // at 0 ms stays fresh until 299,999 ms.
            fetchedAt / (5.minutes.inWholeMilliseconds) != System.currentTimeMillis() / (5.minutes.inWholeMilliseconds)
        }
        if (!shouldReload) return this.channels

        // Only channels with access are kept. On a RemoteApiException the cached list and fetch
        // time stay as they were, the pending fetch is dropped and the caller gets an empty list.
        return try {
            val deferred = viewModelScope.async {
                val channels = channelApi.getChannels().filter { it.hasAccess }
                this@PlayerViewModel.channels = channels
                this@PlayerViewModel.pendingChannels = null
                this@PlayerViewModel.channelsFetchedAt = System.currentTimeMillis()
                channels
            }

            this.pendingChannels = deferred
            deferred.await()
        } catch (ex: RemoteApiException) {
            Timber.d(ex, "Failed to fetch channels")
            this.pendingChannels = null
            emptyList()
        }
    }

    /**
     * Gives the index of the clip after the current asset, wrapping round: with 3 clips and the
     * current one at index 2 it gives 0. If the current asset is not among the clips, indexOfFirst
     * gives -1 and the result is 0. Having no clips, or no pushNextContent, also gives 0.
     */
    fun nextContentIndex(): Int {
        val clips = pushNextContent?.clips ?: return 0
        val currentId = currentAsset?.id
        if (clips.isEmpty()) return 0
        val currentIndex = clips
            .indexOfFirst { clip -> clip.id == currentId }
        return (currentIndex + 1) % clips.size
    }

    /**
     * Set by startPlayback and copied into each Playable state.
     */
    var autoPlayType: AutoPlayType = AutoPlayType.NONE

    /**
     * An asset that is not free ends in the no-access state without touching currentAsset or the
     * playback fields. A null assetPlayback still plays, and its parental rating then comes from
     * the video's own content rating.
     */
    private fun publishPlayback(videoPlayback: VideoPlayback, assetPlayback: AssetPlayback?, startFromBeginning: Boolean) {
        val asset = assetPlayback?.playableAsset
        if (asset != null && !asset.isFree) {
            publishNoAccess()
            return
        }
        this.currentAsset = asset
        startClipId = (asset as? Clip)?.id
        playerSessionId = videoPlayback.sessionId
        val earliestEndCreditsTime = videoPlayback.earliestEndCreditsTime
        globalStateService.onPlaybackStarted()
        // Resumes at the saved progress only when a start-over was not asked for, metadata is
        // present and the saved point is not past the earliest end credits. For example, a save at
        // 120,000 ms with credits from 100,000 ms starts at 0, while a save at 60,000 ms resumes
        // there.
        contentState.setValue(
            ContentState.Playable(
                assetPlayback,
                videoPlayback,
                asset,
                videoProgressMs = if (!startFromBeginning && (earliestEndCreditsTime == null ||
                            assetPlayback == null ||
                            assetPlayback.videoProgressMs <= earliestEndCreditsTime) && assetPlayback != null
                ) {
                    assetPlayback.videoProgressMs
                } else {
                    0
                },
                isResumed = false,
                autoPlayType = autoPlayType,
                isStartover = restartRequested,
                isPollFeatureEnabled = asset?.isGeoRestricted ?: false,
                isChannel = asset is Channel,
                endScreenRecommendation = null,
                parentalRating = asset?.parentalRating
                    ?: videoPlayback.video.contentRating?.let { contentRating ->
                        if (contentRating.system.lowercase() == "tv4") {
                            // The asset's own rating wins. Otherwise a tv4 colour maps to an age,
                            // and the Swedish rating is flagged when that age is unknown or above
                            // 11: BLUE gives 11 and is not flagged, ORANGE gives 15 and is
                            // flagged, and an unknown colour gives null and is flagged. System
                            // names and colours are matched ignoring case.
                            contentRating.ageRating?.let {
                                when (it.uppercase()) {
                                    "GREEN" -> 0
                                    "BLUE" -> 11
                                    "TURQUOISE", "TURQOUISE" -> 7
                                    "ORANGE" -> 15
                                    "RED", "PURPLE" -> 18
                                    else -> null
                                }
                            }.let {
                                ParentalRating(ParentalRatingSweden(it, it == null || it > 11), null)
                            }
                        } else if (contentRating.system.lowercase() == "kavi") {
                            // For kavi, known descriptors become restriction reasons and unknown
                            // ones are dropped, while the age rating passes through unchanged. Any
                            // other rating system gives no rating.
                            val restrictionReasons = contentRating.descriptors.mapNotNull {
                                when (it.lowercase()) {
                                    "anxiety" -> ParentalRestrictionReasonType.ANXIETY
                                    "violence" -> ParentalRestrictionReasonType.VIOLENCE
                                    "drugs" -> ParentalRestrictionReasonType.DRUGS
                                    "sex" -> ParentalRestrictionReasonType.SEX
                                    else -> null
                                }
                            }
                            ParentalRating(null, ParentalRatingFinland(contentRating.ageRating, restrictionReasons))
                        } else {
                            null
                        }
                    }
            )
        )
        // Only a clip gets the clip layout; any other asset, or none, plays fullscreen.
        uiStateSource.setValue(if (asset is Clip) PlayerUiState.PLAY_CLIP else PlayerUiState.PLAY_FULLSCREEN)
        restartRequested = false
    }

    // Without a session the user is asked to log in; a logged-in user without access gets none.
    private fun publishNoAccess() {
        contentState.setValue(ContentState.NoAccess)
        uiStateSource.setValue(if (userStore.session == Session.EMPTY) PlayerUiState.LOGIN else PlayerUiState.NO_ACCESS)
    }

    /**
     * Retries only exceptions that isRetryable accepts, and only while the retry count stays below
     * the strategy's maximum. Attempt is passed to getDelay before it is increased, so the first
     * wait uses attempt 0. Any other exception, or the last failure, is rethrown unchanged.
     */
    private suspend fun <T> withRetry(block: suspend () -> T): T {
        var attempt = 0
        val backoffStrategy = ExponentialBackoffStrategy(200L, 10000L, 5)
        while (true) {
            try {
                return block()
            } catch (ex: Exception) {
                if (attempt < backoffStrategy.getMaxAttempts() && ex.isRetryable()) {
                    Timber.d(ex, "Failed retry $attempt")
                    delay(backoffStrategy.getDelay(attempt))
                    attempt++
                    continue
                }
                throw ex
            }
        }
    }

    /**
     * A non-free result triggers one access-token refresh and one more fetch. That second result
     * is returned whether it is free or not, and publishPlayback then decides access.
     */
    private suspend fun loadAsset(assetId: String): AssetPlayback {
        val assetPlayback = withRetry { playableAssetApi.getPlayableAsset(assetId) }

        if (assetPlayback.playableAsset.isFree) {
            return assetPlayback
        } else {
            // Asset is not accessible with the current session: log it out and fetch again
            authService.refreshAccessToken()
            return withRetry { playableAssetApi.getPlayableAsset(assetId) }
        }
    }

    /**
     * Built once at construction in normal player mode, and videoService reuses it for every
     * fetch.
     */
    val playerConfig = playerConfigurationProvider.getPlayerConfig(
        PlayerMode.NORMAL,
        false
    )
    val videoService = VideoServiceImpl(
        playerConfig,
        PlayerMode.NORMAL,
        coroutineScope
    )

    val clientAuthentication = playerConfigurationProvider.getClientAuthentication()

    /**
     * Each retry attempt first uses the cached client token, and an UnauthorizedException forces a
     * refreshed token and one more fetch within the same attempt. A second UnauthorizedException
     * leaves the catch and reaches withRetry; if it is not retried, fetchVideoAsset turns it into
     * the no-access state.
     */
    private suspend fun loadVideoPlayback(assetId: String, playbackToken: String?): VideoPlayback {
        return withRetry {
            try {
                val accessToken = clientAuthentication.refreshToken(false)
                videoService.fetchPlayback(assetId, accessToken, playbackToken)
            } catch (e: UnauthorizedException) {
                Timber.w(e, "Unauthorized video load, retry with fresh access token")
                val accessToken = clientAuthentication.refreshToken(true)
                videoService.fetchPlayback(assetId, accessToken, playbackToken)
            }
        }
    }

    /**
     * Stores every play option before fetching, because fetchVideoAsset and publishPlayback read
     * them from the fields rather than from arguments.
     */
    fun startPlayback(
        assetId: String,
        startFromBeginning: Boolean = false,
        autoPlayType: AutoPlayType = AutoPlayType.NONE,
        restartRequested: Boolean = this.restartRequested,
        pushNextContent: PushNextContent? = this.pushNextContent,
    ) {
        this.videoAssetId = assetId
        this.startFromBeginning = startFromBeginning
        this.autoPlayType = autoPlayType
        this.restartRequested = restartRequested
        this.pushNextContent = pushNextContent
        fetchVideoAsset(startFromBeginning)
    }

    /**
     * The TV player's entry: a start-over request starts from the beginning, and the next contents
     * come along for the end screen.
     */
    fun loadAsset(
        videoAssetId: String,
        autoPlayType: AutoPlayType,
        isStartOver: Boolean,
        nextContents: PushNextContent?,
    ) = startPlayback(videoAssetId, isStartOver, autoPlayType, isStartOver, nextContents)

    /**
     * Reloads videoAssetId using the startFromBeginning stored by the last startPlayback.
     */
    fun retry() = fetchVideoAsset(startFromBeginning)

    val contentState = MutableLiveData<ContentState>()
    val contentStateSource: LiveData<ContentState> = contentState

    /**
     * An identity map followed by distinctUntilChanged, so observers skip a state equal to the one
     * just emitted.
     */
    val contentStateMediator = contentStateSource.map { it }.distinctUntilChanged()

    private val uiStateSource = MutableLiveData<PlayerUiState>()
    /**
     * Observers see a UI state only when it differs from the previous one, so the PLAY_FULLSCREEN
     * set at each load start is not re-emitted while playback is already fullscreen.
     */
    val uiState: LiveData<PlayerUiState> = uiStateSource.distinctUntilChanged()

    /**
     * Id of the clip last published, or null when the published asset is not a clip.
     */
    var startClipId: String? = null
        private set

    /**
     * Session id of the last published VideoPlayback.
     */
    var playerSessionId: String? = null
        private set

    /** The program the playing episode or clip belongs to; null for other assets. */
    val programId: String?
        get() = when (val asset = currentAsset) {
            is Episode -> asset.seriesId
            is Clip -> asset.parentId
            else -> null
        }

    /** The quality the stream plays in, reported with remote-control key tracking; null while unknown. */
    val playbackQuality = MutableStateFlow<String?>(null)

    private val endScreenVisibleSource = MutableLiveData<Boolean>()
    val endScreenVisible: LiveData<Boolean> = endScreenVisibleSource

    fun setEndScreenVisible(visible: Boolean) {
        endScreenVisibleSource.value = visible
    }

    /**
     * Publishes Loading and PLAY_FULLSCREEN synchronously before any check, so a rejected id still
     * passes through Loading before the error.
     */
    fun fetchVideoAsset(startFromBeginning: Boolean) {
        contentState.setValue(ContentState.Loading)
        uiStateSource.setValue(PlayerUiState.PLAY_FULLSCREEN)

        val assetId = videoAssetId

        // A null or empty id, or "nid" in any case with surrounding spaces ignored, fails at once
        // with a LoadError that carries no asset.
        if (assetId == null || assetId.isEmpty() || assetId.trim().equals("nid", ignoreCase = true)) {
            contentState.setValue(
                ContentState.LoadError(
                    Exception("no asset ID"),
                    null
                )
            )
            uiStateSource.setValue(PlayerUiState.ERROR)
            return
        }

        // Metadata loads in its own coroutine so it can run while the video request is made. A
        // RemoteApiException there becomes null, and playback is then tried without metadata.
        viewModelScope.launch {
            val asset = viewModelScope.async {
                supervisorScope {
                    try {
                        loadAsset(assetId)
                    } catch (ex: RemoteApiException) {
                        Timber.e(ex, "Asset loading failed, trying to play without it")
                        null
                    }
                }
            }

            // Prefetches the channel list in parallel; its result is not awaited here.
            viewModelScope.launch {
                supervisorScope {
                    getChannels()
                }
            }

            try {
                val videoPlayback: VideoPlayback
                val assetPlayback: AssetPlayback?
                if (!skipAccessCheck && userStore.session != Session.EMPTY) {
                    videoPlayback = loadVideoPlayback(assetId, "hls")
                    assetPlayback = asset.await()
                } else {
                    assetPlayback = asset.await()
                    videoPlayback = if (assetPlayback != null && (assetPlayback.playableAsset as? Channel)?.type != ChannelType.VIRTUAL) {
                        loadVideoPlayback(assetId, null)
                    } else {
                        loadVideoPlayback(assetId, "hls")
                    }
                }

                publishPlayback(videoPlayback, assetPlayback, startFromBeginning = startFromBeginning)
            } catch (ex: UnauthorizedException) {
                Timber.e(ex, "Failed to fetch playable asset $videoAssetId")
                publishNoAccess()
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to fetch playable asset $videoAssetId")
                // Awaits the metadata again only to attach the asset to the error. A failure there
                // is logged, and the error then carries no asset.
                val assetPlayback = try {
                    asset.await()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to load asset for ID: $videoAssetId")
                    null
                }
                contentState.setValue(
                    ContentState.LoadError(
                        ex,
                        assetPlayback?.playableAsset
                    )
                )
                uiStateSource.setValue(PlayerUiState.ERROR)
            }
        }
    }

    /**
     * Runs in viewModelScope, so the logout is cancelled if the view model is cleared first.
     */
    fun logout() {
        viewModelScope.launch {
            logoutAction.logout("/")
        }
    }

    /**
     * Asks for a recommendation only while the state is Playable with metadata, a non-blank id and
     * no recommendation yet. The position is sent in whole seconds, so 125,700 ms becomes 125.
     */
    fun updatePlayerPosition(positionInMilliseconds: Long, isPlaying: Boolean) {
        val state = contentState.value
        if (state is ContentState.Playable && state.endScreenRecommendation == null && state.assetPlayback != null && state.assetPlayback.playableAsset.id.isNotBlank()) {
            viewModelScope.launch {
                val endScreenRecommendation = endScreenService.fetchEndScreenRecommendations(state.assetPlayback, positionInMilliseconds.toInt() / 1000, isPlaying)
                if (endScreenRecommendation != null) {
                    // Reads the state again after the suspend call, since a new load may have
                    // replaced it. The recommendation is copied into whatever state is Playable at
                    // that moment, and dropped otherwise.
                    val state = contentState.value
                    if (state is ContentState.Playable) {
                        contentState.setValue(state.copy(endScreenRecommendation = endScreenRecommendation))
                    }
                }
            }
        }
    }

    companion object
}
