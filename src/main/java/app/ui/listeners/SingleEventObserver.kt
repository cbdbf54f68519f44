package app.ui.listeners

import androidx.lifecycle.Observer
import se.tv4.tv4play.ui.common.util.livedata.SingleLiveEvent

/**
 * Observer wrapper of [SingleLiveEvent] (kind 2): a value reaches the wrapped observer only while
 * the event's shared pending flag is set, and delivering it clears the flag, so each value is
 * consumed once.
 */
class SingleEventObserver(
    private val kind: Int,
    private val event: SingleLiveEvent<*>,
    private val observer: Observer<Any?>,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        if (event.pending.compareAndSet(true, false)) {
            observer.onChanged(value)
        }
    }
}
