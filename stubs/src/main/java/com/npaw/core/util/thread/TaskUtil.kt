// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.core.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object TaskUtil {
    /**
     * Runs [block] on [looper]'s thread and returns its result; runs it directly when there is no looper or the
     * caller is already on it. Null when the looper does not answer within a second.
     */
    @JvmStatic
    fun <T> runSyncIn(looper: Looper?, block: () -> T): T? {
        if (looper == null || looper == Looper.myLooper()) return block()
        var result: T? = null
        val done = CountDownLatch(1)
        if (!Handler(looper).post { try { result = block() } finally { done.countDown() } }) return null
        return if (done.await(1, TimeUnit.SECONDS)) result else null
    }
}
