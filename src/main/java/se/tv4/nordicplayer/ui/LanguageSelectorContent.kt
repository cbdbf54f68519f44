package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Wraps LanguageSelector as a composable lambda over the tracks, change callbacks, dismiss action
 * and enabled flag.
 */
private class LanguageSelectorContent(
	private val tracks: LanguageTracks,
	private val onSubtitleChanged: (LanguageTrack?) -> Unit,
	private val onAudioChanged: (LanguageTrack) -> Unit,
	private val onSizeChanged: (SubtitleSize) -> Unit,
	private val onDismiss: () -> Unit,
	private val enabled: Boolean,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// Arguments go by position, and the audio callback is passed before the subtitle one, the
		// reverse of the constructor's order.
		LanguageSelector(tracks, onAudioChanged, onSubtitleChanged, onSizeChanged, onDismiss, enabled)
	}
}
