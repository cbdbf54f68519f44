package se.tv4.tv4play.ui.common.util.livedata

import androidx.lifecycle.LiveData

/** A value that is read directly and also observed through [liveData]. */
interface LiveState<T> {
    val liveData: LiveData<T>
    val value: T
}
