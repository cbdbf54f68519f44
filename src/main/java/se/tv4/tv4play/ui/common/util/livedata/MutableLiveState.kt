package se.tv4.tv4play.ui.common.util.livedata

import androidx.lifecycle.MutableLiveData

class MutableLiveState<T>(value: T) : LiveState<T> {

    private val mutableLiveData = MutableLiveData(value)

    override val liveData: MutableLiveData<T> = mutableLiveData

    /**
     * The setter also sets LiveData.value, so assign only on the main thread.
     */
    override var value: T = value
        set(value) {
            field = value
            mutableLiveData.value = value
        }

    /** Sets the value, as assigning value does. */
    fun update(value: T) {
        this.value = value
    }

    /** Sets the value, as assigning value does. */
    fun set(value: T) {
        this.value = value
    }
}

/**
 * Sets the value, as assigning value does; a member named setValue would clash with the property
 * setter.
 */
fun <T> MutableLiveState<T>.setValue(value: T) {
    this.value = value
}
