package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player

// Runs PlayControls again with the captured arguments when its scope recomposes.
@Composable
internal fun PlayControlsContent2(
    isPlaying: Boolean,
    player: Player,
    modifier: Modifier
) {
    PlayControls(isPlaying, player, modifier)
}
