/*
 * Adapts a height-only callback to one receiving a full IntSize.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.IntSize

/**
 * Width is dropped; only it.height is passed on.
 */
fun videoAreaHeightCallback(onVideoSizeChange: (height: Int) -> Unit) =
    { it: IntSize -> onVideoSizeChange(it.height) }
