/*
 * Collects player subtitle sizes only while the fragment's own lifecycle, not its view lifecycle,
 * is RESUMED, and restarts collection on each resume.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import se.tv4.nordicplayer.player.Player

internal class SubtitleEventsLauncher(
    private val fragment: ClipPlayerFragment,
    private val player: Player,
) {
    suspend fun start() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            SubtitleSizeCollector(player, fragment).collectSubtitleSizes()
        }
    }
}
