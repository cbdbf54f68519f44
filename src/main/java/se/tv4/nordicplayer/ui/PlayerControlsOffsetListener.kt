/*
 * Layout placement callback that writes the root-relative position of the controls' layout into
 * the shared offset state on each placement.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class PlayerControlsOffsetListener(
    private val offsetState: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        offsetState.value = coordinates.positionInRoot()
    }
}
