/*
 * Builds MediatorLiveData values that merge several LiveData sources. Any change in a source
 * re-reads the latest value of every source and, once none is null, sets the combiner's result. As
 * with any MediatorLiveData, the sources are observed only while the result has active observers.
 */
@file:JvmName("LiveDataKt")

package fi.welnevik.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T1, T2, T3, T4, R> combineLatest(
    first: LiveData<T1>,
    second: LiveData<T2>,
    third: LiveData<T3>,
    fourth: LiveData<T4>,
    combiner: (T1, T2, T3, T4) -> R
) : MediatorLiveData<R> {

    val data = MediatorLiveData<R>()

    // A null source ends this round without emitting. For example, if fourth has no value yet, the
    // result keeps its previous value until a later change finds all four set.
    val combinerApply = combinerApply@{
        val firstValue: T1 = first.value ?: return@combinerApply
        val secondValue: T2 = second.value ?: return@combinerApply
        val thirdValue: T3 = third.value ?: return@combinerApply
        val fourthValue: T4 = fourth.value ?: return@combinerApply
        data.value = combiner(firstValue, secondValue, thirdValue, fourthValue)
    }

    // Every source triggers the same recompute, so a change in any one emits with the latest
    // values of the other three.
    data.addSource(first) { combinerApply() }
    data.addSource(second) { combinerApply() }
    data.addSource(third) { combinerApply() }
    data.addSource(fourth) { combinerApply() }

    return data
}

/**
 * Two-source variant in which the receiver is the first source.
 */
fun <T1, T2, R> LiveData<T1>.combineLatest(
    second: LiveData<T2>,
    combiner: (T1, T2) -> R
) : MediatorLiveData<R> {

    val data = MediatorLiveData<R>()

    // Emits only once both sources hold a non-null value, like the four-source version.
    val combinerApply = combinerApply@{
        val firstValue: T1 = this.value ?: return@combinerApply
        val secondValue: T2 = second.value ?: return@combinerApply
        data.value = combiner(firstValue, secondValue)
    }

    data.addSource(this) { combinerApply() }
    data.addSource(second) { combinerApply() }

    return data
}
