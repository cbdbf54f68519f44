/*
 * Sends a picked size straight to onSizeChanged when isSizeChangeLocal is true, and otherwise
 * stores it in sizeState to be held for later.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.state.SubtitleSize

private class LandscapeSizeChangeHandler(
	private val isSizeChangeLocal: Boolean,
	private val onSizeChanged: (SubtitleSize) -> Unit,
	private val sizeState: MutableState<SubtitleSize?>,
) : (SubtitleSize) -> Unit {
	override fun invoke(size: SubtitleSize) {
		if (isSizeChangeLocal) {
			onSizeChanged(size)
		} else {
			sizeState.value = size
		}
	}
}
