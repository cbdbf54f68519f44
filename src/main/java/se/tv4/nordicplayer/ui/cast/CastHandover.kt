package se.tv4.nordicplayer.ui.cast

import java.util.WeakHashMap
import kotlin.time.Duration
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SessionState
import se.tv4.nordicplayer.video.PlayVideo

// What getPlayerWithCasting reads from and does to the player it replaces, under the names it
// uses, in terms of the current Player.

/** No refresh token is handed over; the receiver gets the access token when casting starts. */
internal val PlayerInit.refreshToken: String?
    get() = null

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

/** Drops the old player's ad provider, so its ads end with the handover. */
internal fun Player.clearAds() {
    (this as? LocalPlayer)?.adsProvider?.value?.destroy()
}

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
