package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.SubtitleSize

internal class TextSizePreviewContent(
    val size: SubtitleSize,
    val modifier: Modifier,
    val changed: Int,
    val changedFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // Size and modifier are forwarded as captured; changed gains bit 0x1, changedFlags passes
        // through unchanged, and incoming flags are ignored.
        textSizePreview(
            size = size,
            modifier = modifier,
            composer = composer,
            changed = RecomposeScopeImplKt.a(changed or 0x1),
            changedFlags = changedFlags,
        )
    }
}
