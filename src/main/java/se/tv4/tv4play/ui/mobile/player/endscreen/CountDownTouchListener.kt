/*
 * Any touch on the view it is attached to cancels the fragment's countdown the way
 * CountDownViewModel.stop does, then lets the touch pass on.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import android.view.MotionEvent
import android.view.View

class CountDownTouchListener(
    private val fragment: ClipPlayerNextContentFragment,
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val viewModel = fragment.countDownViewModel
        viewModel.countDownTimer?.cancel()
        viewModel.countDownTimer = null
        // A countdown that already ended keeps FINISHED instead of turning into ABORTED.
        if (viewModel.state.value != CountDownViewModel.CountDownState.FINISHED) {
            viewModel.mutableState.value = CountDownViewModel.CountDownState.ABORTED
        }
        // Didn't consume so doesn't stop events below
        return false
    }
}
