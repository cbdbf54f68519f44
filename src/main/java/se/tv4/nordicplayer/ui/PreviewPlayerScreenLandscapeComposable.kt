/*
 * Landscape preview entry point, delegating to PreviewPlayerScreenLandscape without arguments.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable

@Composable
private fun PreviewPlayerScreenLandscapeComposable() = PreviewPlayerScreenLandscape()
