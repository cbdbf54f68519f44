package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import se.tv4.nordicplayer.state.PlaybackException

class StateSetterCallback(
    val state: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * kind fixes p1's type: 0 a nullable PlaybackException, 1 a Boolean, otherwise a FocusState.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> state.value = p1 as PlaybackException?
            1 -> state.value = p1 as Boolean
            else -> state.value = (p1 as FocusState).isFocused
        }
    }
}
