/*
 * Runs one player control chosen by kind: 0 stops playback, 1 seeks to the start, and any other
 * value seeks to the live point.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SeekPoint

class PlayerSeekAction(
    val player: Player,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> player.stop()
            1 -> player.seekTo(SeekPoint.START)
            else -> player.seekTo(SeekPoint.LIVE)
        }
    }
}
