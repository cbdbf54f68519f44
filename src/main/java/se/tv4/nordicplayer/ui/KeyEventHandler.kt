/*
 * Key listener that asks the player for a message resource for the key code and current playing
 * state, stores it when one exists, and lets the player handle key-up events.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.ui.tv.getKeyMessageResource
import se.tv4.nordicplayer.ui.tv.handleKeyUp

internal class KeyEventHandler(
    private val keysEnabled: Boolean,
    private val keyEvents: Flow<Any?>?,
    private val player: Player,
    private val onBackPressed: () -> Unit,
    private val isPlayingState: MutableState<Boolean>,
    private val keyCodeState: MutableState<Int?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var consumed = false
        // When keys are off or a key event flow is supplied, it handles nothing and reports
        // unconsumed.
        if (!keysEnabled || keyEvents != null) return consumed
        val keyCode = event.nativeKeyEvent.keyCode
        val message = player.getKeyMessageResource(keyCode, isPlayingState.value)
        if (message != null) keyCodeState.value = message
        // Key-down events are never consumed; only the player's key-up result is returned.
        if (event.type == KeyEventType.KeyUp) {
            consumed = player.handleKeyUp(keyCode, onBackPressed, null)
        }
        return consumed
    }
}
