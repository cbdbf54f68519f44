package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.player.Player

internal class PlayControlsPlayerToggle(
    private val player: Player
) : Function1<Boolean, Unit> {
    override operator fun invoke(checked: Boolean) {
        // True plays and false pauses. The player's current state is never read.
        if (checked) {
            player.play()
        } else {
            player.pause()
        }
    }
}
