/*
 * Clip-type portrait preview, delegating to PreviewPlayerScreenPortrait with UiType.CLIP.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable

@Composable
fun PreviewPlayerScreenClipLambda() = PreviewPlayerScreenPortrait(UiType.CLIP)
