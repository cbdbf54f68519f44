/*
 * Wraps LanguageSelectorLandscape as a composable lambda, holding the tracks, change callbacks,
 * dismiss action, enabled and isTv flags and the modifier.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

private class LanguageSelectorLandscapeContent(
	private val tracks: LanguageTracks,
	private val onSubtitleChanged: (LanguageTrack?) -> Unit,
	private val onAudioChanged: (LanguageTrack) -> Unit,
	private val onSizeChanged: (SubtitleSize) -> Unit,
	private val onDismiss: () -> Unit,
	private val enabled: Boolean,
	private val isTv: Boolean,
	private val modifier: Modifier,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// Arguments go by position, so this order must match the callee's parameters, and here
		// audio comes before subtitle.
		LanguageSelectorLandscape(
			tracks,
			onAudioChanged,
			onSubtitleChanged,
			onSizeChanged,
			onDismiss,
			enabled,
			isTv,
			modifier,
		)
	}
}
