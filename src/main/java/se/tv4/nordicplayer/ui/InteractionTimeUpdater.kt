/*
 * Records the current wall-clock time in milliseconds into a shared last-interaction state, with
 * no other effect.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableLongState

private class InteractionTimeUpdater(
    private val lastInteractionTime: MutableLongState
) : () -> Unit {
    override fun invoke() {
        lastInteractionTime.longValue = System.currentTimeMillis()
    }
}
