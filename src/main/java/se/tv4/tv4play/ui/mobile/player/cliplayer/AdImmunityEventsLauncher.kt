/*
 * Collects ad immunity positions only while the fragment's view lifecycle is RESUMED. The
 * collection is cancelled on pause, and a fresh collector starts on each resume.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import se.tv4.nordicplayer.player.Player

internal class AdImmunityEventsLauncher(
    private val fragment: ClipPlayerFragment,
    private val player: Player,
    private val key: String,
) {
    suspend fun start() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            AdImmunityCollector(player, fragment, key).collectPositions()
        }
    }
}
