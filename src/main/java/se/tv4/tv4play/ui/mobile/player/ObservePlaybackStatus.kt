/*
 * Hands each player error to a fresh HandlePlayerEventsLogCoroutine for the fragment, collecting
 * without lifecycle gating.
 */
package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player

internal suspend fun observePlaybackStatus(player: Player, fragment: FullScreenPlayerFragment) {
    player.error.collectLatest { HandlePlayerEventsLogCoroutine(fragment)(it) }
}
