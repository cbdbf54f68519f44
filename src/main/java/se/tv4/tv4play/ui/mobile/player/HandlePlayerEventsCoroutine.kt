/*
 * Collects the player's error flow and hands each error to a new HandlePlayerEventsErrorCoroutine;
 * collectLatest cancels handling of an earlier error when a newer one arrives.
 */
package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackException

internal class HandlePlayerEventsCoroutine(
    private val player: Player,
    private val fragment: FullScreenPlayerFragment,
    private val onError: (PlaybackException) -> Unit,
) {
    suspend operator fun invoke() {
        player.error.collectLatest { HandlePlayerEventsErrorCoroutine(fragment, onError)(it) }
    }
}
