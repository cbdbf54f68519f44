// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.core.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Calls the listener every [intervalMs] while started, with the milliseconds elapsed since the previous tick. */
class Timer(private val listener: TimerEventListener, private val intervalMs: Long = 5000) {
    interface TimerEventListener {
        fun onTimerEvent(msDiff: Long)
    }

    private var executor: ScheduledExecutorService? = null
    private var task: ScheduledFuture<*>? = null
    private var lastTick = 0L

    @Synchronized
    fun start() {
        if (task != null) return
        val service = executor ?: Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "NpawTimer").apply { isDaemon = true }
        }.also { executor = it }
        lastTick = System.currentTimeMillis()
        task = service.scheduleWithFixedDelay({
            val now = System.currentTimeMillis()
            val diff = now - lastTick
            lastTick = now
            listener.onTimerEvent(diff)
        }, intervalMs, intervalMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun stop() {
        task?.cancel(false)
        task = null
    }

    @Synchronized
    fun destroy() {
        stop()
        executor?.shutdownNow()
        executor = null
    }
}
