/*
 * Previews the video area alone, non-fullscreen and filling its space, with a test player.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The height callback is empty, so size changes are ignored.
 */
@Suppress("LambdaParameterInComposable")
@Composable
private fun PreviewVideoAreaComposable() = VideoArea(
    fullscreen = false,
    player = createUiTestPlayer(),
    modifier = Modifier.fillMaxSize(),
    onVideoSizeChange = {}
)
