package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Each call runs requester.requestFocus() and then sets expandedState to true; repeated calls leave it true.
 */
internal class TrackSelectorsFocusAndExpand3(
    val requester: FocusRequester,
    val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        requester.requestFocus()
        expandedState.value = true
    }
}
