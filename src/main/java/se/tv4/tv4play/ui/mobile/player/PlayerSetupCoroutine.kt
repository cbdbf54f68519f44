/*
 * Wires a player into the fragment: it starts the stream tracker, launches load-error collection,
 * then passes player events to handlePlayerEvents, whose reported exceptions go into Compose
 * state.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker

internal suspend fun FullScreenPlayerFragment.PlayerSetupCoroutine(
    player: Player,
    contentId: String?,
    uiState: MutableState<PlaybackException?>
) {
    val tracker: StreamPlayerTracker by streamPlayerTracker
    val fragmentScope = lifecycleScope

    tracker.initialize(player, fragmentScope)
    // Launched rather than awaited, because the collection keeps running until its scope is
    // cancelled.
    fragmentScope.launch { PlayerStateCollector(contentId, player) }
    handlePlayerEvents(player, contentId) { state -> uiState.value = state }
}
