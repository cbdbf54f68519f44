/*
 * Adds each dropped-frame count reported by the Media3 analytics callback to the player's running
 * droppedFrames total.
 */
package se.tv4.nordicplayer.player

import androidx.media3.exoplayer.analytics.AnalyticsListener

class PlayerAnalyticsListener(
    private val player: LocalPlayerImpl
) : AnalyticsListener {

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        player.droppedFrames += droppedFrames
    }
}
