package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalKt
import androidx.compose.runtime.RecomposeScopeImplKt

internal class PreviewLanguageSelectorTvContent(val changed: Int) : (Composer, Int) -> Unit {
    override fun invoke(
        parentComposer: Composer,
        flags: Int
    ) {
        val changedFlags = RecomposeScopeImplKt.a(changed or 0x1)
        val composer = parentComposer.g(532604233)
        // Renders when changedFlags is nonzero or composer.h() is false.
        if (changedFlags != 0 || !composer.h()) {
            // Renders the preview content with the TV UI type provided.
            CompositionLocalKt.a(LocalUiType.b(UiType.TV), ComposableSingletonsLanguageKt.previewTvContent, composer, 48)
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.X()
        if (scope != null) {
            // When composer.X() returns a scope, its d gets a new instance built from
            // changedFlags, not the original changed.
            scope.d = PreviewLanguageSelectorTvContent(changedFlags)
        }
    }
}
