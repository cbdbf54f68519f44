/*
 * Renders LanguageSelector with the given tracks, enabled, with no-op lambdas for the three
 * selection callbacks and the shared no-op close instance.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.state.LanguageTracks

@Composable
internal fun PreviewLanguageSelectorPortrait(tracks: LanguageTracks) {
    LanguageSelector(
        languageTracks = tracks,
        selectAudioLanguage = {},
        selectSubtitleLanguage = {},
        selectSubtitleSize = {},
        close = PreviewLanguageSelectorPortraitClose.instance,
        enabled = true,
    )
}
