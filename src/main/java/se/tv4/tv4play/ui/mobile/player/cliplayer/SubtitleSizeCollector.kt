/*
 * Runs the player's subtitle sizes through SubtitleSizeFlow, drops consecutive repeats, and hands
 * each remaining size to a SubtitleSizeHandler.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.distinctUntilChanged
import se.tv4.nordicplayer.player.Player

internal class SubtitleSizeCollector(
    private val player: Player,
    private val fragment: ClipPlayerFragment,
) {
    suspend fun collectSubtitleSizes() {
        SubtitleSizeFlow(player.subtitleSize).distinctUntilChanged().collect(SubtitleSizeHandler(fragment))
    }
}
