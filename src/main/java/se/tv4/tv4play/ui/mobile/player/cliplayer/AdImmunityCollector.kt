/*
 * Sends each new non-null player position, skipping repeats of the same value, to an
 * AdImmunityPositionHandler tied to the fragment and key.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player

internal class AdImmunityCollector(
    private val player: Player,
    private val fragment: ClipPlayerFragment,
    private val key: String,
) {
    suspend fun collectPositions() {
        val handler = AdImmunityPositionHandler(fragment, key)
        player.currentPosition.filterNotNull().distinctUntilChanged().collect(handler)
    }
}
