package se.tv4.nordicplayer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.painterResource

internal class PlayButtonIcon(
    private val `$iconRes`: Int
) : Function3<RowScope, Composer?, Int, Unit> {
    override operator fun invoke(rowScope: RowScope, composer: Composer?, changed: Int) {
        // Skips the icon when nothing it depends on has changed.
        if ((changed and 0x51) == 16 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            androidx.compose.foundation.Image(
                `painterResource`(`$iconRes`, composer),
                null,
                null,
                null,
                null,
                0.0f,
                null,
                composer,
                56,
                124,
            )
        }
    }
}
