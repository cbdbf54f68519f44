/*
 * Hooks the fragment's player-event handling to the given player and asset, with a state handler
 * that writes into the shared state. It then initialises stream tracking bound to the fragment's
 * lifecycle scope.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import se.tv4.nordicplayer.player.Player

import timber.log.Timber

internal class PlayerLaunchEffect(
    private val fragment: ClipPlayerFragment,
    private val player: Player,
    private val assetId: String?,
    private val state: MutableState<Any?>
) {
    suspend operator fun invoke() {
        Timber.d("Player: LaunchedEffect")

        fragment.handlePlayerEvents(
            player,
            assetId,
            ClipPlayerStateHandler(state, 2)
        )

        fragment.streamPlayerTracker.initialize(player, fragment.lifecycleScope)
    }

}
