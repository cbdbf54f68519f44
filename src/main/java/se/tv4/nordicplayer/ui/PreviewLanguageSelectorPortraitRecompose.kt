package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt

internal class PreviewLanguageSelectorPortraitRecompose(val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Bit 0x1 is always set on the captured flags; incoming flags are ignored.
        previewLanguageSelectorPortrait(composer, RecomposeScopeImplKt.a(changed or 0x1))
    }
}
