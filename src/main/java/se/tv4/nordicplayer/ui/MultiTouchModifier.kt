/*
 * Modifier transform that adds a motion-event spy, which passes each raw MotionEvent to
 * MultiTouchTrigger and so can flip the shared multi-touch flag. The spy only observes events and
 * does not consume them.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.motionEventSpy

internal class MultiTouchModifier(
    private val multiTouchState: MutableState<Boolean>,
) : (androidx.compose.ui.Modifier) -> androidx.compose.ui.Modifier {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(
        modifier: androidx.compose.ui.Modifier,
    ): androidx.compose.ui.Modifier {
        return modifier
            .motionEventSpy(MultiTouchTrigger(multiTouchState))
    }
}
