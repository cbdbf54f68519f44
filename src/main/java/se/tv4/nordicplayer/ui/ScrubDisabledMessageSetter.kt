/*
 * Puts the scrubbing-disabled string resource id into the shared message state; each call
 * overwrites any earlier message.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import fi.welnevik.R

internal class ScrubDisabledMessageSetter(
    private val messageState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        val resId = R.string.player__scrubbing_disabled__message
        messageState.value = resId
    }
}
