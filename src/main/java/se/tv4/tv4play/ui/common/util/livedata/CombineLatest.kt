package se.tv4.tv4play.ui.common.util.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * The latest values of both sources combined; emits only once both hold a non-null value, and
 * again on every later change of either.
 */
fun <T1, T2, R> combineLatest(
    first: LiveData<T1>,
    second: LiveData<T2>,
    combiner: (T1 & Any, T2 & Any) -> R
): LiveData<R> {
    val data = MediatorLiveData<R>()
    val combine = {
        val firstValue = first.value
        val secondValue = second.value
        if (firstValue != null && secondValue != null) {
            data.value = combiner(firstValue, secondValue)
        }
    }
    data.addSource(first) { combine() }
    data.addSource(second) { combine() }
    return data
}
