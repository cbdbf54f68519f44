package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import se.tv4.nordicplayer.player.Player

/**
 * Runs [savePositions] while the view lifecycle is at least resumed.
 */
internal suspend fun FullScreenPlayerFragment.repeatPositions(player: Player, key: String) {
    // Each resume starts a fresh collection, so the duplicate filter resets and a value may be
    // stored again.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { savePositions(player, key) }
}
