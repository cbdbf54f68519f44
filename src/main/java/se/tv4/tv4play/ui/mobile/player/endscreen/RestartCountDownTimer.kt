/*
 * A five-second CountDownTimer for CountDownViewModel. It publishes the remaining whole seconds on
 * each tick and sets FINISHED at the end, but only while the model is still RUNNING.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class RestartCountDownTimer(
    private val viewModel: CountDownViewModel,
    tickIntervalMillis: Long
) : CountDownTimer(RESTART_COUNT_DOWN_DELAY_MILLIS, tickIntervalMillis) {

    override fun onFinish() {
        if (viewModel.state.value == CountDownViewModel.CountDownState.RUNNING) {
            viewModel.mutableState.value = CountDownViewModel.CountDownState.FINISHED
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // toSeconds truncates, so 4300 ms left shows as 4.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
        if (viewModel.state.value == CountDownViewModel.CountDownState.RUNNING) {
            viewModel.mutableSeconds.value = seconds
        }
    }

    companion object {
        private val RESTART_COUNT_DOWN_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5)
    }
}
