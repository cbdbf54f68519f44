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
