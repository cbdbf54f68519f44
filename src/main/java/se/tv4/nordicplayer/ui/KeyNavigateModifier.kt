/*
 * Modifier transform that adds a KeyNavigateHandler, built from the navigate callback, as a
 * key-event listener.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onKeyEvent

internal class KeyNavigateModifier(
    private val onKeyNavigate: (Boolean, Boolean, ControlsFocus?) -> Unit,
) : (Modifier) -> Modifier {
    override fun invoke(modifier: Modifier): Modifier {
        return modifier.onKeyEvent(KeyNavigateHandler(onKeyNavigate))
    }
}
