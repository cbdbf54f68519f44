package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player

// Runs PlayControls again with the captured arguments when its scope recomposes.
internal class PlayControlsContent2(
    private val `$isPlaying`: Boolean,
    private val `$player`: Player,
    private val `$modifier`: Modifier,
    private val `$$changed`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Same replay as PlayControlsContent: captured flags with bit 0 set force PlayControls to
        // run, and $$default is unchanged.
        PlayControls(`$isPlaying`, `$player`, `$modifier`, composer, updateChangedFlags(`$$changed` or 1), `$$default`)
    }
}
