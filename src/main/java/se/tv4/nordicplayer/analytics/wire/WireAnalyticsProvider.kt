/*
 * Reports video playback to a tracking service as numbered events: a session start, periodic
 * progress while the lifecycle is resumed, and session ends when playback finishes, end credits
 * start, playback leaves the playing state or the lifecycle pauses. Each trigger is a coroutine
 * launched from init. They build position and duration pairs from the player's state flows and all
 * feed sendTrackingEvent. That method snapshots the current video session into a payload and posts
 * it on the IO dispatcher, with an access token for logged-in users or anonymously otherwise.
 * eventCounter is the shared state that orders the events.
 */
package se.tv4.nordicplayer.analytics.wire

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.tracking.WireTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.util.repeatWhenPaused
import se.tv4.nordicplayer.video.PlayVideo

/**
 * The collectors run on coroutineScope and stop with the lifecycle, while each send runs on
 * longLivingCoroutineScope so it can finish after the lifecycle scope is cancelled.
 */
internal class WireAnalyticsProvider internal constructor(
    wireApiFactory: (endpointUrl: String, clientName: String) -> WireApi,
    private val player: LocalPlayer,
    private val trackingConfig: WireTrackingConfig,
    private val playerInit: PlayerInit,
    private val playVideo: PlayVideo,
    lifecycle: LifecycleRegistry,
    private val coroutineScope: LifecycleCoroutineScope,
    private val longLivingCoroutineScope: CoroutineScope,
) : AnalyticsProvider {

    private val wireApi = wireApiFactory(trackingConfig.endpointUrl, trackingConfig.clientName)

    /**
     * TV and both STB types count as big screen, and any device type not listed falls back to
     * MOBILE.
     */
    private val videoPlatform = when (playerInit.clientConfig.deviceType) {
        DeviceType.TV, DeviceType.STB_TELIA, DeviceType.STB_DNA -> WireVideoPlatform.BIGSCREEN
        DeviceType.TABLET -> WireVideoPlatform.TABLET
        else -> WireVideoPlatform.MOBILE
    }

    private val playerVersion: String = "nordic-android-player 2433.1-release"

    /**
     * Incremented once per sendTrackingEvent call whatever the event type, so the first event
     * carries 1 and the next carries 2.
     */
    private var eventCounter = 1

    // Failures while sending tracking data are swallowed
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * Read once at construction, and sendTrackingEvent uses this value to choose between
     * authenticated and anonymous sending.
     */
    private val authenticated = trackingConfig.isUserLoggedIn

    init {
        // This cold flow is shared by the start, progress and pause-end logic, and each collection
        // subscribes to the player flows on its own.
        val playerTimeFlow = getPlaybackPositionAndContentDuration(player, PlaybackState.PLAYING)
        coroutineScope.launch {
            // The block is cancelled when the lifecycle drops below RESUMED and restarted on each
            // resume, so every resume sends a new SESSION_START followed by progress events.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                trackStartAndProgressWhenResumed(playerTimeFlow)
            }
        }
        coroutineScope.launch {
            trackEndWhenPaused(lifecycle, playerTimeFlow)
        }
        // Only the first pair after FINISHED is used. Its second value, the content duration,
        // goes into both position and duration, with 0 when it is null.
        coroutineScope.launch {
            getPlaybackPositionAndContentDuration(player, PlaybackState.FINISHED)
                .take(1)
                .collect { (_, contentDuration) ->
                    sendTrackingEvent(WireEventType.SESSION_END, contentDuration ?: 0L, contentDuration)
                }
        }
        // Waits for END_CREDITS_STARTED plus a playing position, then sends one SESSION_END per
        // resumed period that reports the duration as the position, as in the finished case.
        coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                player.endCreditsState
                    .filter { it == EndCreditsState.END_CREDITS_STARTED }
                    .combine(playerTimeFlow) { endCreditResults, playerTimeFlowData -> endCreditResults to playerTimeFlowData }
                    .take(1)
                    .collectLatest { (_, playerTimeFlowData) ->
                        sendTrackingEvent(WireEventType.SESSION_END, playerTimeFlowData.second ?: 0L, playerTimeFlowData.second)
                    }
            }
        }
    }

    // A rejected token is retried once with a forced refresh
    private suspend fun fetchAccessToken() =
        try {
            playerInit.clientAuthentication.refreshToken(forceRefreshAccessToken = false)
        } catch (_: UnauthorizedException) {
            playerInit.clientAuthentication.refreshToken(forceRefreshAccessToken = true)
        }

    private suspend fun trackEndWhenPaused(lifecycle: Lifecycle, playerTimeFlow: Flow<Pair<Long, Long?>>) {
        lifecycle.repeatWhenPaused {
            // The first end-credits state other than END_CREDITS_STARTED, paired with the latest
            // playing position, gives one SESSION_END with the real position.
            player.endCreditsState
                .filter { it != EndCreditsState.END_CREDITS_STARTED }
                .combine(playerTimeFlow) { _, playerTimeFlowData -> playerTimeFlowData }
                .take(1)
                .collectLatest { (position, duration) ->
                    sendTrackingEvent(WireEventType.SESSION_END, position, duration)
                }
        }
        // Launched only after repeatWhenPaused returns, so this collector starts only once that
        // call completes. It then sends one SESSION_END at the first non-PLAYING state.
        coroutineScope.launch {
            player.playbackState
                .filter { it != PlaybackState.PLAYING }
                .combine(player.currentPosition.filterNotNull()) { _, contentCurrentPosition -> contentCurrentPosition }
                .combine(player.duration) { contentCurrentPosition, contentDuration -> contentCurrentPosition to contentDuration }
                .take(1)
                .collectLatest { (contentCurrentPosition, contentDuration) ->
                    sendTrackingEvent(WireEventType.SESSION_END, contentCurrentPosition, contentDuration)
                }
        }
    }

    /**
     * The sequence number is taken before the send is launched, so numbers follow call order even
     * if network sends finish out of order. A null duration is sent as 0.
     */
    private fun sendTrackingEvent(type: WireEventType, position: Long, duration: Long?) {
        val currentEvent = eventCounter++
        val safeDuration = duration ?: 0L
        // The session fields are read when the event is sent, so the event describes whatever
        // playback playVideo holds at that moment.
        val sessionData = playVideo.videoPlayback
        val trackingData = WireTrackingData(
            sequenceNumber = currentEvent,
            sessionId = sessionData.sessionId ?: "",
            videoPlatform = videoPlatform,
            playerId = playerVersion,
            videoId = sessionData.video.assetId,
            service = trackingConfig.serviceName,
            isLive = sessionData.video.isLive,
            isOffline = false,
            eventType = type,
            deviceId = trackingConfig.deviceId,
            entityType = sessionData.video.entityType,
            position = position,
            duration = safeDuration,
        )

        if (authenticated) {
            longLivingCoroutineScope.launch(exceptionHandler) {
                withContext(Dispatchers.IO) {
                    // A null token skips the send, so the event is dropped without an error.
                    fetchAccessToken()?.let { accessToken ->
                        try {
                            wireApi.sendUpdate(accessToken, trackingData)
                        } catch (_: UnauthorizedException) {
                            // This is a second forced refresh that runs after the API rejects the
                            // token. If the refreshed token is null, nothing is resent.
                            playerInit.clientAuthentication.refreshToken(forceRefreshAccessToken = true)
                                ?.let { refreshedToken -> wireApi.sendUpdate(refreshedToken, trackingData) }
                        }
                    }
                }
            }
        } else {
            longLivingCoroutineScope.launch(exceptionHandler) {
                withContext(Dispatchers.IO) {
                    wireApi.sendAnonymousUpdate(trackingData)
                }
            }
        }
    }

    private suspend fun trackStartAndProgressWhenResumed(playerTimeFlow: Flow<Pair<Long, Long?>>) {
        // collect returns after the first pair, so progress collection below starts only after
        // SESSION_START has been sent.
        playerTimeFlow
            .take(1)
            .collect { (position, duration) -> sendTrackingEvent(WireEventType.SESSION_START, position, duration) }

        // sample emits at most the latest pair per interval and nothing for an interval without a
        // new pair. For example, with 30000 ms, playing for 95 s yields about three PROGRESS
        // events. Progress is held back while end credits are running.
        playerTimeFlow
            .sample(trackingConfig.trackingIntervalMs)
            .combine(player.endCreditsState) { playerTimeFlowData, endCreditsState -> playerTimeFlowData to endCreditsState }
            .filter { (_, endCreditsState) -> endCreditsState != EndCreditsState.END_CREDITS_STARTED }
            .collect { (playerTimeFlowData, _) ->
                val (position, duration) = playerTimeFlowData
                sendTrackingEvent(WireEventType.PROGRESS, position, duration)
            }
    }

    /**
     * Emits only once playbackState has matched the trigger and currentPosition has a non-null
     * value. Because combine keeps the last value that passed the filter, later position or
     * duration updates keep emitting even after the state moves on.
     */
    private fun getPlaybackPositionAndContentDuration(
        player: LocalPlayer,
        playbackStateTrigger: PlaybackState,
    ): Flow<Pair<Long, Long?>> =
        player.playbackState
            .filter { it == playbackStateTrigger }
            .combine(player.currentPosition.filterNotNull()) { _, position -> position }
            .combine(player.duration) { position, duration -> position to duration }

    /**
     * Nothing is released here, and the collectors end when coroutineScope is cancelled.
     */
    override fun destroy() {}
}
