/*
 * Feeds a five-second countdown into TvCountDownViewModel: each tick writes the whole seconds left
 * to remainingSeconds, and the end sets state to FINISHED, both only while state is RUNNING.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

// Counts down five seconds, ticking every intervalMillis.
class TvCountDownTimer(private val viewModel: TvCountDownViewModel, intervalMillis: Long) :
    CountDownTimer(5000L, intervalMillis) {

    override fun onTick(millisUntilFinished: Long) {
        // Truncates, so 4999 ms left shows as 4.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
        // An aborted count writes no late ticks.
        if (viewModel.state.value == TvCountDownViewModel.CountDownState.RUNNING) {
            viewModel.remainingSeconds.value = seconds
        }
    }

    override fun onFinish() {
        val state = viewModel.state
        if (state.value == TvCountDownViewModel.CountDownState.RUNNING) {
            state.value = TvCountDownViewModel.CountDownState.FINISHED
        }
    }
}
