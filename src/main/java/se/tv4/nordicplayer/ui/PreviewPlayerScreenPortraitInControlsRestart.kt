/*
 * Design-time preview of the portrait player screen, relying on that function's default arguments.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun PreviewPlayerScreenPortraitInControls() {
    PreviewPlayerScreenPortrait()
}
