/*
 * Layout callback that copies a node's root-relative position and its pixel size into two Compose
 * states, overwriting both on each call.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize

private class LayoutSizeTracker(
    private val offsetState: MutableState<Offset>,
    private val sizeState: MutableState<IntSize>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // positionInRoot measures from the root layout's top-left corner, not from the parent's.
        offsetState.value = coordinates.positionInRoot()
        sizeState.value = IntSize(coordinates.size.width, coordinates.size.height)
    }
}
