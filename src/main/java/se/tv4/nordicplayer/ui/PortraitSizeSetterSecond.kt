/*
 * Behaves the same as PortraitSizeSetter: each picked size overwrites the value in sizeState.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.state.SubtitleSize

private class PortraitSizeSetterSecond(
	private val sizeState: MutableState<SubtitleSize?>,
) : (SubtitleSize) -> Unit {
	override fun invoke(size: SubtitleSize) {
		sizeState.value = size
	}
}
