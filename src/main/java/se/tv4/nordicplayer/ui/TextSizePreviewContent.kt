/*
 * Composable that forwards the subtitle size to preview and the modifier to TextSizePreview
 * unchanged.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.SubtitleSize

@Composable
internal fun TextSizePreviewContent(
    previewSubtitleSize: SubtitleSize,
    modifier: Modifier,
) {
    TextSizePreview(previewSubtitleSize, modifier)
}
