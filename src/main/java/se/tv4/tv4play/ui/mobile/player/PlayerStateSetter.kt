/*
 * Writes a callback argument into a shared MutableState according to kind, storing a nullable
 * PlaybackException, a Boolean, or a FocusState's focus flag, and returns Unit. Any other kind
 * builds a FragmentContainerView for the given Context, using the state's numeric value as its id.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.fragment.app.FragmentContainerView

import se.tv4.nordicplayer.state.PlaybackException

class PlayerStateSetter(
    val mutableState: MutableState<Any?>,
    val kind: Int,
) : (Any?) -> Any {
    override fun invoke(it: Any?): Any {
        when (kind) {
            0 -> mutableState.value = it as PlaybackException?

            1 -> mutableState.value = it as Boolean

            2 -> mutableState.value = (it as FocusState).isFocused

            else -> {
                // the state holds the container view id
                return FragmentContainerView(it as Context).apply { id = (mutableState.value as Number).toInt() }
            }
        }
        return Unit
    }
}
