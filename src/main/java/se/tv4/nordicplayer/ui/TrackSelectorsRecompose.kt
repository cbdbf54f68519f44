/*
 * Composable that passes all seven arguments, in order, to TrackSelectors; selectAudioLanguage
 * takes a non-null track while selectSubtitleLanguage takes a nullable one, and isTv is forwarded
 * unchanged.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

@Composable
internal fun TrackSelectorsRecompose(
    languageTracks: LanguageTracks,
    selectAudioLanguage: (LanguageTrack) -> Unit,
    selectSubtitleLanguage: (LanguageTrack?) -> Unit,
    onSubtitleSizeChanged: (SubtitleSize) -> Unit,
    onSubtitleSizeFocused: (SubtitleSize) -> Unit,
    close: () -> Unit,
    isTv: Boolean,
) {
    TrackSelectors(languageTracks, selectAudioLanguage, selectSubtitleLanguage, onSubtitleSizeChanged, onSubtitleSizeFocused, close, isTv)
}
