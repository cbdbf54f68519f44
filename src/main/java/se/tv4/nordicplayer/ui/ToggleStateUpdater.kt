/*
 * Stores a new toggle value. Switching on clears the pending flag; switching off instead calls
 * onToggle with false, false and leaves pending unchanged.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState

internal class ToggleStateUpdater(
    private val onToggle: (Boolean, Boolean) -> Unit,
    private val valueState: MutableState<Boolean>,
    private val pendingState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        valueState.value = value
        if (value) pendingState.value = false else onToggle(false, false)
    }
}
