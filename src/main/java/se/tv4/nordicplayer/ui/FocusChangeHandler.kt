/*
 * Focus listener that acts only when the focus value actually changes, storing it in the shared
 * focused state. It goes further only with focus control enabled: gaining focus clears the focused
 * item and requests focus, while losing focus reports the DEFAULT item, and only if enabled.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class FocusChangeHandler(
    private val hasFocusControl: Boolean,
    private val focusRequester: FocusRequester,
    private val onFocusChange: (Boolean, Boolean, ControlsFocus?) -> Unit,
    private val focusedState: MutableState<Boolean>,
    private val focusedItemState: MutableState<ControlsFocus?>,
    private val isEnabledState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focusedState.value == focused) return
        focusedState.value = focused
        if (!hasFocusControl) return
        if (focused) {
            focusedItemState.value = null
            focusRequester.requestFocus()
        } else if (isEnabledState.value) {
            onFocusChange(true, false, ControlsFocus.DEFAULT)
        }
    }
}
