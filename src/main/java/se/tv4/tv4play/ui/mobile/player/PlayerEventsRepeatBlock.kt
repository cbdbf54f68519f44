package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import se.tv4.nordicplayer.player.Player

/**
 * Runs [handleSubtitleSize] while the view lifecycle is at least resumed.
 */
internal suspend fun FullScreenPlayerFragment.repeatPlayerEvents(player: Player) {
    // Suspends until the view is destroyed; collection restarts on each resume and stops on pause.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { handleSubtitleSize(player) }
}
