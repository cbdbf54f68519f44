/*
 * Collects the player's error flow into a PlaybackErrorLogger for as long as the coroutine calling
 * run stays active.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player

class PlaybackEventLogger(private val player: Player, private val activity: TvPlayerActivity) {
    suspend fun run() {
        player.error.collectLatest(PlaybackErrorLogger(activity)::emit)
    }
}
