package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.unit.Dp

internal class SeparatorLineContent(
    val enabled: Boolean,
    val thickness: Dp,
    val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // Calls separatorLine with the captured arguments; bit 0x1 is added to changed and the
        // incoming flags are ignored.
        separatorLine(
            enabled = enabled,
            thickness = thickness,
            composer = composer,
            changed = RecomposeScopeImplKt.a(changed or 0x1),
        )
    }
}
