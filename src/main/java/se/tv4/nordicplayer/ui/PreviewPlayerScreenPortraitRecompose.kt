/*
 * Portrait preview for any given UiType, delegating to PreviewPlayerScreenPortrait.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable

@Composable
private fun PreviewPlayerScreenPortraitRecompose(uiType: UiType) = PreviewPlayerScreenPortrait(uiType)
