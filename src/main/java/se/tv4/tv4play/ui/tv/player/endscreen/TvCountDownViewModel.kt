/*
 * Keeps a countdown's seconds left and its state as LiveData, and holds the current
 * TvCountDownTimer in countDownTimer. startCountDown cancels any old timer before starting a new
 * one, while cancelCountDown, which onCleared also runs, stops the timer and drops it.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.TimeUnit

class TvCountDownViewModel : ViewModel() {

    val remainingSeconds = MutableLiveData<Int>()
    val state = MutableLiveData(CountDownState.IDLE)
    val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)
    var countDownTimer: CountDownTimer? = null

    override fun onCleared() {
        cancelCountDown()
    }

    /**
     * Starts a new count, replacing a running one; it ticks once a second.
     */
    fun startCountDown() {
        countDownTimer?.cancel()
        // Set before start, so the timer's RUNNING checks pass from its first tick.
        state.value = CountDownState.RUNNING
        countDownTimer = TvCountDownTimer(this, oneSecondMillis).also { it.start() }
    }

    fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
        // FINISHED stays; IDLE or RUNNING becomes ABORTED.
        if (state.value != CountDownState.FINISHED) {
            state.value = CountDownState.ABORTED
        }
    }

    enum class CountDownState {
        IDLE, RUNNING, ABORTED, FINISHED
    }
}
