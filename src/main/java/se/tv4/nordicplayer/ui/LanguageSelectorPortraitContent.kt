package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Like the landscape content but without isTv; arguments go by position, so their order
 * must match LanguageSelectorPortrait's parameters.
 */
private class LanguageSelectorPortraitContent(
	private val tracks: LanguageTracks,
	private val onSubtitleChanged: (LanguageTrack?) -> Unit,
	private val onAudioChanged: (LanguageTrack) -> Unit,
	private val onSizeChanged: (SubtitleSize) -> Unit,
	private val onDismiss: () -> Unit,
	private val enabled: Boolean,
	private val modifier: Modifier,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		LanguageSelectorPortrait(
			tracks,
			onAudioChanged,
			onSubtitleChanged,
			onSizeChanged,
			onDismiss,
			enabled,
			modifier,
		)
	}
}
