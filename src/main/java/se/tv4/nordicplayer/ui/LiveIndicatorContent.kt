package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Runs LiveIndicator again with the captured arguments when its scope recomposes.
internal class LiveIndicatorContent(
    private val `$isLive`: Boolean,
    private val `$modifier`: Modifier,
    private val `$$changed`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Arguments follow LiveIndicator's order, flags first and isLive last, unlike the
        // constructor. Bit 0 forces the rerun.
        LiveIndicator(updateChangedFlags(`$$changed` or 1), `$$default`, composer, `$modifier`, `$isLive`)
    }
}
