/*
 * Design-time preview of the portrait player screen using the CLIP UI type.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun PreviewPlayerScreenClipInControls() {
    PreviewPlayerScreenPortrait(UiType.CLIP)
}
