package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import se.tv4.nordicplayer.state.PlaybackException

class StateSetterCallback(
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * kind fixes value's type: 0 a nullable PlaybackException, 1 a Boolean, otherwise a FocusState.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> state.value = value as PlaybackException?
            1 -> state.value = value as Boolean
            else -> state.value = (value as FocusState).isFocused
        }
    }
}
