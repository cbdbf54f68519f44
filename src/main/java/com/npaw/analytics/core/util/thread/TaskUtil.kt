/*
 * Runs a Callable on the thread of a Handler or Looper and hands its result back to the caller
 * synchronously. With no target, or when the caller already runs on that looper, the callable is
 * called inline. Otherwise runSyncInTask posts it and blocks until the posted block stores the
 * result and sets the flag.
 */
package com.npaw.analytics.core.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

object TaskUtil {

    @Throws(Exception::class)
    fun <T> runSyncIn(handler: Handler?, callable: Callable<T>): T? = when {
        handler == null -> callable.call()
        // If this thread posted to its own looper and then waited, the post could never run, so
        // the callable is called directly.
        handler.looper == Looper.myLooper() -> callable.call()
        else -> runSyncInTask(handler, callable)
    }

    fun <T> runSyncIn(looper: Looper?, callable: Callable<T>): T? = when {
        looper == null -> callable.call()
        looper == Looper.myLooper() -> callable.call()
        else -> runSyncInTask(Handler(looper), callable)
    }

    private fun <T> runSyncInTask(handler: Handler, callable: Callable<T>): T? {
        val response = arrayOfNulls<Any>(1)
        val semaphore = AtomicBoolean(false)
        handler.post {
            response[0] = callable.call()
            synchronized(semaphore) {
                semaphore.set(true)
                (semaphore as java.lang.Object).notify()
            }
        }
        synchronized(semaphore) {
            // Checking the flag before each wait handles a post that finished first, and after an
            // interrupt the wait starts again.
            while (!semaphore.get()) {
                try {
                    (semaphore as java.lang.Object).wait()
                } catch (e: InterruptedException) {
                    // do nothing, just try again the wait until the callback is dispatched
                    continue
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return response[0] as T?
    }
}
