/*
 * Holds a mutable avc3 flag, starting false, beside a player.
 */
package se.tv4.nordicplayer.player.workaround

import se.tv4.nordicplayer.player.LocalPlayer

class Avc3Workaround(private val player: LocalPlayer) {
    var avc3Enabled = false
}
