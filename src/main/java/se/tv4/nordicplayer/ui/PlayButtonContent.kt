package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Runs PlayButton again with the captured arguments when its scope recomposes.
internal class PlayButtonContent(
    private val `$isChecked`: Boolean,
    private val `$onCheckedChange`: (Boolean) -> Unit,
    private val `$modifier`: Modifier,
    private val `$$changed`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The caller's changed value is dropped. Stored flags get bit 0 to force PlayButton to
        // run, and $$default is passed as captured.
        PlayButton(`$isChecked`, `$onCheckedChange`, `$modifier`, composer, updateChangedFlags(`$$changed` or 1), `$$default`)
    }
}
