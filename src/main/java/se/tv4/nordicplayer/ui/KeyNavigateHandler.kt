/*
 * Key listener that acts on key-down only: right moves controls focus to the right button and down
 * moves it to the seek control, each through the navigate callback.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyNavigateHandler(
    private val onKeyNavigate: (Boolean, Boolean, ControlsFocus?) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionRight -> { onKeyNavigate(true, false, ControlsFocus.RIGHT_BUTTON); true }
            Key.DirectionDown -> { onKeyNavigate(true, false, ControlsFocus.SEEK); true }
            // Center and left are consumed without action, so they stop here.
            Key.DirectionCenter, Key.DirectionLeft -> true
            else -> false
        }
    }
}
