package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import se.tv4.nordicplayer.state.LanguageTracks

/**
 * Preview with fixed tracks, isVisible true and no-op callbacks; changed 224696 is passed as is.
 */
internal class PreviewLanguageSelectorPortrait(val tracks: LanguageTracks) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Skipped only when changed masked with 0x0b equals 2 and composer.h() is true.
        if (changed and 0x0000000b != 2 || !composer.skipping) {
            languageSelector(
                tracks = tracks,
                onAudioChange = PreviewLanguageSelectorPortrait1.instance,
                onSubtitleChange = PreviewLanguageSelectorPortrait2.instance,
                onSizeChange = PreviewLanguageSelectorPortrait3.instance,
                onClose = PreviewLanguageSelectorPortrait4.instance,
                isVisible = true,
                composer = composer,
                changed = 224696,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
