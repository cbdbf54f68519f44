/*
 * Forwards every argument positionally to VideoArea, keeping custom and overlay content nullable.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player

/**
 * Order must match VideoArea's parameters; modifier and overlayModifier share a type, so swapping
 * them would still compile.
 */
@Composable
private fun VideoAreaComposable(
    fullscreen: Boolean,
    player: Player,
    modifier: Modifier,
    overlayModifier: Modifier,
    customContent: CustomContent?,
    onVideoSizeChange: (height: Int) -> Unit,
    overlayContent: @Composable (() -> Unit)?,
) = VideoArea(
    fullscreen,
    player,
    modifier,
    overlayModifier,
    customContent,
    onVideoSizeChange,
    overlayContent
)
