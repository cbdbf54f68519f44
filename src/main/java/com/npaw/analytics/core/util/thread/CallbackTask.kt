/*
 * A Runnable whose run passes its data field to useData.
 */
package com.npaw.analytics.core.util.thread

abstract class CallbackTask<T> : Runnable {
    abstract val data: T

    override fun run() =
        useData(data)

    abstract fun useData(data: T?)
}
