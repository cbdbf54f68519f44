package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Runs ClosePlayerButton again with the captured arguments when its scope recomposes.
internal class ClosePlayerButtonContent(
    private val `$onClosePlayer`: () -> Unit,
    private val `$modifier`: Modifier,
    private val `$$changed`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Only bit 0 is added to the stored flags. $$default goes through unchanged, so parameters
        // defaulted at the first call stay defaulted.
        ClosePlayerButton(`$onClosePlayer`, `$modifier`, composer, updateChangedFlags(`$$changed` or 1), `$$default`)
    }
}
