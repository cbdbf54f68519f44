package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates

internal class TrackSelectorsAudioMaxHeightUpdater(val maxHeightState: MutableIntState) : (LayoutCoordinates) -> Unit {
    // Keeps the largest height seen so far; the height is the low 32 bits of the packed size.
    override fun invoke(coordinates: LayoutCoordinates) {
        // Never decreases: a smaller later measurement leaves the stored value unchanged.
        maxHeightState.intValue = maxOf(maxHeightState.intValue, coordinates.size.height)
    }
}
