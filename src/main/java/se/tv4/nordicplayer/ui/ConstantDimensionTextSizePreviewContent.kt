/*
 * Wraps ConstantDimensionTextSizePreview as a composable lambda, holding the subtitle size and
 * modifier it renders with on each invocation.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.SubtitleSize

private class ConstantDimensionTextSizePreviewContent(
	private val size: SubtitleSize,
	private val modifier: Modifier,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		ConstantDimensionTextSizePreview(size, modifier)
	}
}
