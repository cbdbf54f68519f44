/*
 * Seeks the player to the start for kind 0 and to the live point for any other kind.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SeekPoint

class SeekToPointAction(
    val player: Player,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> player.seekTo(SeekPoint.START)

            else -> player.seekTo(SeekPoint.LIVE)
        }
    }
}
