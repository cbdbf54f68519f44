/*
 * Layout placement callback that stores the root-relative position of the layout it is attached to
 * in the shared offset state, on every placement.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class PlayerScreenOffsetListener(
    private val offsetState: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        offsetState.value = coordinates.positionInRoot()
    }
}
