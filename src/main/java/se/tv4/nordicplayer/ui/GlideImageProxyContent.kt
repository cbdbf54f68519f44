package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

// Runs GlideImageProxy again with the captured arguments when its scope recomposes.
internal class GlideImageProxyContent(
    private val `$url`: String,
    private val `$placeholder`: Int,
    private val `$contentScale`: ContentScale,
    private val `$modifier`: Modifier,
    private val `$$changed`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The caller's changed value is ignored. The stored flags are reused with bit 0 set, forcing
     * GlideImageProxy to run again.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // $$default is forwarded untouched, so the same parameters keep their defaults on every
        // rerun.
        GlideImageProxy(
            `$url`,
            `$placeholder`,
            `$contentScale`,
            `$modifier`,
            composer,
            updateChangedFlags(`$$changed` or 1),
            `$$default`,
        )
    }
}
