/*
 * Marks the view as shown, calls onPlay with autoStart and false, then stamps the last interaction
 * time.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private class PlayAction(
    private val onPlay: (Boolean, Boolean) -> Unit,
    private val autoStart: Boolean,
    private val shownState: MutableState<Boolean>,
    private val lastInteractionTime: MutableLongState
) : () -> Unit {
    override fun invoke() {
        // Set before onPlay, so anything the callback reads already sees shownState as true.
        shownState.value = true
        onPlay(autoStart, false)
        lastInteractionTime.longValue = System.currentTimeMillis()
    }
}
