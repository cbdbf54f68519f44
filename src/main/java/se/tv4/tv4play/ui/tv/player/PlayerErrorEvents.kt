/*
 * Feeds the player's error flow into an ErrorCollector until the calling coroutine is cancelled;
 * collectLatest cancels an unfinished emit when a newer value arrives.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackException

class PlayerErrorEvents(private val player: Player, private val activity: TvPlayerActivity, private val callback: (PlaybackException) -> Unit) {
    suspend fun run() {
        player.error.collectLatest(ErrorCollector(activity, callback)::emit)
    }
}
