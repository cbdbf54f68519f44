/*
 * Hides controls by calling onHide(false, false), but only if they are currently visible, so
 * repeated calls while hidden do nothing.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState

private class HideAction(
    private val controlsVisible: MutableState<Boolean>,
    private val onHide: (Boolean, Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (controlsVisible.value) {
            onHide(false, false)
        }
    }
}
