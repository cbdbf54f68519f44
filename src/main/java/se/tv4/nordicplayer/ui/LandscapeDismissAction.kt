/*
 * Closes the landscape picker and reports the pending size first, but only when one is set and it
 * differs from tracks.selectedSubtitleSize.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

private class LandscapeDismissAction(
	private val onDismiss: () -> Unit,
	private val sizeState: MutableState<SubtitleSize?>,
	private val tracks: LanguageTracks,
	private val onSizeChanged: (SubtitleSize) -> Unit,
) : () -> Unit {
	override fun invoke() {
		sizeState.value?.let {
			if (it != tracks.selectedSubtitleSize) {
				onSizeChanged(it)
			}
		}
		// Dismissal always follows, even when no size was reported.
		onDismiss()
	}
}
