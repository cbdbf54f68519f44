package se.tv4.nordicplayer.ui.cast

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import java.util.WeakHashMap
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SessionState
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.view.AdsDisplayImpl

// What getPlayerWithCasting reads from and does to the player it replaces, under the names it
// uses, in terms of the current Player.

/** A cast player plays muted here: the sound is on the cast device. */
internal val Player.isMuted: Boolean
    get() = isRemote

internal val Player.config: PlayerConfig
    get() = playerConfig

internal val PlayerInit.authentication: ClientAuthentication
    get() = clientAuthentication

/** No refresh token is handed over; the receiver gets the access token when casting starts. */
internal val PlayerInit.refreshToken: String?
    get() = null

/** The video and options playing now, read by the handover for its options. */
internal val Player.playbackProgress: StateFlow<PlayVideo?>
    get() = playVideo

/** The video playing now; two players with equal values play the same video the same way. */
internal val Player.videoUrl: PlayVideo?
    get() = playVideo.value

internal val Player.sessionPlayState: SessionState
    get() = if (isPlaying.value) SessionState.PLAYING else SessionState.PAUSED

internal val Player.isPlayingAds: Boolean
    get() = adState.value != null

/** How far into the current ad playback is, in milliseconds; 0 without an ad. */
internal val Player.adsDurationWatched: Long
    get() = adState.value?.adPositionMs ?: 0L

/** The share (0..1) of the current ad played; 0 without an ad or its length. */
internal val Player.adsPercentageWatched: Float
    get() = adState.value?.let { state ->
        state.ad.durationMs?.takeIf { it > 0 }?.let { state.adPositionMs.toFloat() / it }
    } ?: 0f

/** The players have no ad skipping; the old player's ad stops with it. */
internal fun Player.skipAds() = stop()

/** Drops the old player's ad provider, so its ads end with the handover. */
internal fun Player.clearAds() {
    (this as? LocalPlayer)?.adsProvider?.value?.destroy()
}

/**
 * Releases the local player's playback while the cast session connects: it halts where it is, its session still
 * playing, so the handover moves on its video, position and play state (a stopped player would have ended).
 */
internal fun LocalPlayer.releaseResources() = pauseWithoutUpdatingState()

internal fun Player.seek(position: Duration) = seek(position.inWholeMilliseconds)

/** A player without a position counts as at the start. */
internal fun Long?.toDuration(unit: DurationUnit): Duration = (this ?: 0L).toDuration(unit)

// Kids info travels with the player that plays the video.
private val kidsInfo = WeakHashMap<Player, Any?>()
private val watchedKidsInfoByPlayer = WeakHashMap<Player, Any?>()

internal var Player.kids: Any?
    get() = kidsInfo[this]
    set(value) {
        kidsInfo[this] = value
    }

internal var Player.watchedKidsInfo: Any?
    get() = watchedKidsInfoByPlayer[this]
    set(value) {
        watchedKidsInfoByPlayer[this] = value
    }

/**
 * Plays videoUrl from watchedDuration, playing at once only with autoplay. The current options
 * have no mute at start and no ad resume point, so those are not carried over.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun Player.loadVideo(
    videoUrl: PlayVideo?,
    autoplay: Boolean,
    muteOnStart: Boolean,
    watchedDuration: Duration,
    adsPercentageWatched: Float,
    adsDurationWatched: Long,
) {
    videoUrl ?: return
    loadVideo(
        videoUrl.videoPlayback,
        videoUrl.playbackOptions.copy(
            autoStart = autoplay,
            startPositionMs = watchedDuration.inWholeMilliseconds,
        ),
    )
}

/**
 * A local player under the handover's names. Its close callback does nothing: the player screen
 * closes itself when the player reports CLOSED. No refresh token is needed locally.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun LocalPlayerImpl(
    context: Context,
    application: Application,
    config: PlayerConfig,
    clientConfig: ClientConfig,
    authentication: ClientAuthentication,
    refreshToken: String?,
    lifecycle: Lifecycle,
    adsDisplay: AdsDisplayImpl,
    videoService: VideoService,
): LocalPlayerImpl = LocalPlayerImpl(
    context,
    application,
    config,
    clientConfig,
    authentication,
    {},
    lifecycle,
    adsDisplay,
    videoService,
)
