/*
 * Relays a click to onAction with true for both arguments, then stamps the current wall-clock time
 * as the last interaction.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableLongState

private class ActionClick(
    private val onAction: (Boolean, Boolean) -> Unit,
    private val lastInteractionTime: MutableLongState
) : () -> Unit {
    override fun invoke() {
        onAction(true, true)
        lastInteractionTime.longValue = System.currentTimeMillis()
    }
}
