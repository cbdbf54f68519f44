/*
 * Records the current wall-clock time, in milliseconds, into the shared last-tap state on each
 * call.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableLongState

internal class LastTapTimeSetter(
    private val lastTapTimeState: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        lastTapTimeState.longValue = now
    }
}
