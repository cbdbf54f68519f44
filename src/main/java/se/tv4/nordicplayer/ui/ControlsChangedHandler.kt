/*
 * Turns a Boolean event into a request to show controls focused on SEEK, but only while controls
 * are hidden.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState

private class ControlsChangedHandler(
    private val onControlsChanged: (Boolean, Boolean, ControlsFocus) -> Unit,
    private val controlsVisible: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // The incoming value is ignored, and a call while controls are already visible does
        // nothing.
        if (!controlsVisible.value) {
            onControlsChanged(true, false, ControlsFocus.SEEK)
        }
    }
}
