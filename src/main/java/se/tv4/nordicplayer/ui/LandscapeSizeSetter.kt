/*
 * Stores each picked subtitle size in sizeState, overwriting any earlier pending value.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.state.SubtitleSize

private class LandscapeSizeSetter(
	private val sizeState: MutableState<SubtitleSize?>,
) : (SubtitleSize) -> Unit {
	override fun invoke(size: SubtitleSize) {
		sizeState.value = size
	}
}
