// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video.base

import com.npaw.analytics.utils.analytics
import com.npaw.analytics.video.VideoAdapter
import com.npaw.shared.extensions.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * View state machine shared by the player and ad adapters: each fire* call moves the flags and is logged; events that
 * do not fit the current state (e.g. a join before a start) are ignored.
 */
abstract class BaseAdapter<T>(player: T?) {
    class Flags {
        val isStarted = AtomicBoolean(false)
        val isJoined = AtomicBoolean(false)
        val isPaused = AtomicBoolean(false)
        val isBuffering = AtomicBoolean(false)
        val isSeeking = AtomicBoolean(false)
        val isAdBreakStarted = AtomicBoolean(false)

        fun reset() {
            isStarted.set(false); isJoined.set(false); isPaused.set(false)
            isBuffering.set(false); isSeeking.set(false)
        }
    }

    /** Read-only view of [Flags]. */
    class FlagsState(private val flags: Flags) {
        val isStarted: Boolean get() = flags.isStarted.get()
        val isJoined: Boolean get() = flags.isJoined.get()
        val isPaused: Boolean get() = flags.isPaused.get()
        val isBuffering: Boolean get() = flags.isBuffering.get()
        val isSeeking: Boolean get() = flags.isSeeking.get()
        val isAdBreakStarted: Boolean get() = flags.isAdBreakStarted.get()
    }

    open var player: T? = player

    /** Set when the adapter is bound to a [VideoAdapter]. */
    var videoAdapter: VideoAdapter? = null

    var ignoreInDiagnostics = false

    val adapterId: String = "adapter-" + nextId.incrementAndGet()

    val flags = Flags()
    val flagsState = FlagsState(flags)

    /**
     * Here an event is only written to the debug log with the adapter id, its name and any params.
     * The NPAW SDK itself sends view events as requests to its analytics service.
     */
    protected fun event(name: String, params: Map<String, String>? = null) {
        Log.analytics.debug("[$adapterId] $name" + (params?.let { " $it" } ?: ""))
    }

    open fun registerListeners() {}

    open fun unregisterListeners() {}

    open fun getAdapterVersion(): String? = null

    open fun fireStart(params: Map<String, String>? = null) {
        if (flags.isStarted.compareAndSet(false, true)) event("start", params)
    }

    open fun fireJoin(params: Map<String, String>? = null) {
        if (flags.isStarted.get() && flags.isJoined.compareAndSet(false, true)) event("join", params)
    }

    open fun firePause(params: Map<String, String>? = null) {
        if (flags.isJoined.get() && flags.isPaused.compareAndSet(false, true)) event("pause", params)
    }

    open fun fireResume(params: Map<String, String>? = null) {
        if (flags.isPaused.compareAndSet(true, false)) event("resume", params)
    }

    open fun fireBufferBegin(convertFromSeek: Boolean? = false, params: MutableMap<String, String>? = null) {
        if (!flags.isJoined.get()) return
        if (convertFromSeek == true && flags.isSeeking.compareAndSet(true, false)) event("seek converted to buffer")
        if (flags.isBuffering.compareAndSet(false, true)) event("bufferBegin", params)
    }

    open fun fireBufferEnd(params: Map<String, String>? = null) {
        if (flags.isBuffering.compareAndSet(true, false)) event("bufferEnd", params)
    }

    open fun fireSeekBegin(params: Map<String, String>? = null) {
        if (flags.isJoined.get() && flags.isSeeking.compareAndSet(false, true)) event("seekBegin", params)
    }

    open fun fireSeekEnd(params: Map<String, String>? = null) {
        if (flags.isSeeking.compareAndSet(true, false)) event("seekEnd", params)
    }

    open fun fireEvent(eventName: String, params: Map<String, String>? = null) {
        event("event $eventName", params)
    }

    open fun fireError(params: Map<String, String>?) {
        event("error", params)
    }

    open fun fireError(code: String?, msg: String?, metadata: String? = null, throwable: Exception? = null) {
        event("error code=$code msg=$msg metadata=$metadata" + (throwable?.let { " ($it)" } ?: ""))
    }

    /** An error after which the view cannot go on: reported, then the view is stopped. */
    open fun fireFatalError(code: String?, msg: String?, metadata: String? = null, throwable: Exception? = null) {
        fireError(code, msg, metadata, throwable)
        fireStop()
    }

    open fun fireStop(params: Map<String, String>? = null) {
        if (flags.isStarted.get()) {
            event("stop", params)
            flags.reset()
        }
    }

    private companion object {
        val nextId = AtomicInteger()
    }
}
