// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.core.util

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Calls its listeners every [intervalMs] while started, with the milliseconds elapsed since the
 * previous tick. A listener given to the constructor (may be null) comes first.
 */
class Timer(listener: TimerEventListener?, private val intervalMs: Long) {
    interface TimerEventListener {
        fun onTimerEvent(delta: Long)
    }

    private val listeners = CopyOnWriteArrayList<TimerEventListener>().apply { listener?.let { add(it) } }
    private var executor: ScheduledExecutorService? = null
    private var task: ScheduledFuture<*>? = null
    private var lastTick = 0L

    fun addTimerCallback(listener: TimerEventListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun start() {
        if (task != null) return
        val service = executor ?: Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "NpawCoreTimer").apply { isDaemon = true }
        }.also { executor = it }
        lastTick = System.currentTimeMillis()
        task = service.scheduleWithFixedDelay({
            val now = System.currentTimeMillis()
            val delta = now - lastTick
            lastTick = now
            listeners.forEach { it.onTimerEvent(delta) }
        }, intervalMs, intervalMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun destroy() {
        task?.cancel(false)
        task = null
        executor?.shutdownNow()
        executor = null
    }
}
