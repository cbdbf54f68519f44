/*
 * Raw MotionEvent observer that drives the shared multi-touch flag.
 */
package se.tv4.nordicplayer.ui

import android.view.MotionEvent
import androidx.compose.runtime.MutableState

internal class MultiTouchTrigger(
    private val multiTouchState: MutableState<Boolean>,
) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        // Toggles the state when a fifth pointer goes down.
        when (event.actionMasked) {
            // ACTION_POINTER_DOWN fires for each extra pointer, and pointerCount already includes
            // it, so only the fifth finger toggles and a sixth does not toggle again.
            MotionEvent.ACTION_POINTER_DOWN ->
                if (event.pointerCount == 5) multiTouchState.value = !multiTouchState.value
        }
    }
}
