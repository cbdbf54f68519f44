package se.tv4.tv4play.ui.mobile.player.endscreen

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.TimeUnit

class CountDownViewModel : ViewModel() {

    var countDownTimer: CountDownTimer? = null

    /**
     * The timer ticks once per second.
     */
    val tickIntervalMillis = TimeUnit.SECONDS.toMillis(1)

    val mutableSeconds = MutableLiveData<Int>()
    val seconds: LiveData<Int> = mutableSeconds

    /**
     * The state starts as IDLE so observers get a value before any countdown runs.
     */
    val mutableState = MutableLiveData<CountDownState>().apply { value = CountDownState.IDLE }
    val state: LiveData<CountDownState> = mutableState

    /**
     * Starts a new countdown from the beginning; a running one is dropped first.
     */
    fun start() {
        countDownTimer?.cancel()
        mutableState.value = CountDownState.RUNNING
        countDownTimer = RestartCountDownTimer(this, tickIntervalMillis).also { it.start() }
    }

    /**
     * Stops the countdown. A FINISHED countdown stays finished, any other becomes ABORTED.
     */
    fun stop() {
        countDownTimer?.cancel()
        countDownTimer = null
        if (mutableState.value != CountDownState.FINISHED) {
            mutableState.value = CountDownState.ABORTED
        }
    }

    /**
     * Drops the countdown and goes back to IDLE, so it can be started again.
     */
    fun reset() {
        countDownTimer?.cancel()
        countDownTimer = null
        mutableState.value = CountDownState.IDLE
    }

    override fun onCleared() {
        // Cancelling stops further onTick/onFinish callbacks, so nothing writes to the LiveData
        // after the view model is cleared.
        countDownTimer?.cancel()
        countDownTimer = null
        mutableState.value = CountDownState.IDLE
    }

    enum class CountDownState {
        IDLE,
        RUNNING,
        ABORTED,
        FINISHED,
    }
}
