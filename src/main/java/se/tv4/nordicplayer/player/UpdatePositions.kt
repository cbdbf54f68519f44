/*
 * Polls the player every 250 ms in an endless loop and writes derived values into shared state
 * sources. During a live seek session the position is converted to time within the live stream
 * using the session's stream info; otherwise the raw player position is published.
 */
package se.tv4.nordicplayer.player

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import kotlinx.coroutines.delay

import se.tv4.nordicplayer.state.EndCreditsState

/**
 * Publish the current positions of various things about the player.
 */
internal suspend fun LocalPlayerImpl.updatePositions() {
    while (true) {
        val player = exoPlayer
        // Window start plus player position gives a time on the window's clock, so a start of
        // 1000000 and a position of 5000 give 1005000; an empty timeline or unset values give
        // null.
        val windowPositionMs = player.currentTimeline.takeUnless { it.isEmpty }?.let { timeline ->
            val window = timeline.getWindow(player.currentMediaItemIndex, Timeline.Window(), 0L)
            val duration = window.windowStartTimeMs.takeUnless { it == C.TIME_UNSET }
            val position = player.currentPosition.takeUnless { it == C.TIME_UNSET }
            if (duration != null && position != null) duration + position else null
        }

        val currentLiveSeekSession = liveSeekSession.value
        val realTimePositionMs = if (currentLiveSeekSession == null) {
            player.currentPosition
        } else {
            val latestStreamInfo = currentLiveSeekSession.streamInfoFlow.value
            // Subtracting the stream's start time gives the position within the live stream;
            // missing window time or stream info makes the position null.
            if (windowPositionMs != null && latestStreamInfo != null) {
                windowPositionMs - latestStreamInfo.startTimeMsEpoch
            } else {
                null
            }
        }
        positionSource.value = realTimePositionMs

        player.currentLiveOffset.takeUnless { it == C.TIME_UNSET }.also {
            liveOffsetSource.value = it
        }

        // The fallback is duration minus the configured offset, so 3600000 and 120000 give
        // 3480000.
        val earliestEndCreditsPositionInLiveRealtimeSeconds =
            this@updatePositions.currentVideo.value?.videoPlayback?.earliestEndCreditsTime
                // without an end credits time from the video playback, estimate it from the
                // configured offset
                ?: durationSource.value?.let { it - playerConfig.playerSettings.defaultEndCreditsPositionFromEndMs }

        // Ended playback takes precedence, so ENDED is reported even when the position is unknown.
        endCreditsSource.value = if (player.playbackState == Player.STATE_ENDED) {
            EndCreditsState.END_CREDITS_ENDED
        } else if (
            earliestEndCreditsPositionInLiveRealtimeSeconds != null &&
            realTimePositionMs != null &&
            realTimePositionMs >= earliestEndCreditsPositionInLiveRealtimeSeconds
        ) {
            EndCreditsState.END_CREDITS_STARTED
        } else {
            EndCreditsState.END_CREDITS_NOT_STARTED
        }

        if (currentLiveSeekSession != null) {
            val realtimePositionEpochMillis =
                currentLiveSeekSession.streamInfoFlow.value?.let {
                    // Estimates the live edge as the last reported duration plus the time since
                    // that report; 60000 reported 2000 ms ago gives 62000.
                    val synchronizedTime =
                        System.currentTimeMillis() -
                            currentLiveSeekSession.streamInfoHandler.lastUpdateMillis +
                            it.durationMs
                    synchronizedTime
                }
            realtimePositionEpochMillis?.also { durationSource.value = it }
        }
        isLiveStream.value = player.isCurrentMediaItemLive

        val currentAdImmunityMs = adImmunityManager?.getRemainingImmunityMs() ?: 0L
        adImmunity.value = currentAdImmunityMs

        // The loop has no exit, so it stops only when the coroutine is cancelled, which this delay
        // observes.
        delay(250)
    }
}
