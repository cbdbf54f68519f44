/*
 * Runs one deferred action picked by kind. Each branch casts first and second to the types it
 * expects and then forwards them, so the caller must pair each kind with matching argument types
 * or run() fails with a ClassCastException. Any kind without a branch of its own falls to the last
 * branch, which treats first as a list of state machines and second as the event. The branches
 * share no state with each other.
 */
package app.dispatch

import android.app.job.JobParameters
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.view.Surface
import android.view.View
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import androidx.datastore.preferences.protobuf.a_2
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.room.InvalidationTracker
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$1`
import androidx.room.TransactionExecutor
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import androidx.work.ListenableWorker
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.androidbrowserhelper.trusted.splashscreens.PwaWrapperSplashScreenStrategy
import com.google.common.base.Supplier
import com.google.common.util.concurrent.Callables
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.perf.config.DeviceCacheManager
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.TraceMetric
import com.npaw.analytics.video.VideoAdapter
import com.snowplowanalytics.core.emitter.Emitter
import com.snowplowanalytics.core.emitter.Executor
import com.snowplowanalytics.core.statemachine.StateMachineEvent
import com.snowplowanalytics.core.statemachine.StateMachineInterface
import com.snowplowanalytics.core.tracker.Logger
import com.snowplowanalytics.snowplow.network.NetworkConnection
import com.snowplowanalytics.snowplow.payload.Payload
import com.snowplowanalytics.snowplow.tracker.SessionState
import consent.sdk.core.ui.tv.vendors.data.DisclosureSettings
import consent.sdk.core.ui.tv.vendors.details.VendorDisclosureCallback
import org.json.JSONObject
import retrofit2.Response
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs one of several small deferred tasks; [kind] selects the task and
 * [first] and [second] are the values it works on.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    /**
     * All work happens on the thread that calls run(). A wrong argument type shows up only when
     * its branch executes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val callback = first as VendorDisclosureCallback
                val response = second as Response<*>
                val details = callback.details
                // A failed body cast, JSON parse or disclosure step is caught and passed to a_2.u
                // with a message builder and 6. In that case details keep their prior values and
                // disclosureState is not set to 1.
                try {
                    // An empty body changes nothing and logs nothing.
                    if (response.body() != null) {
                        val json = JSONObject(response.body() as String)
                        val disclosure = details.applyDisclosure(DisclosureSettings.get(), json)
                        details.vendorData.disclosure = disclosure
                        details.disclosureState = 1
                    }
                } catch (e: Exception) {
                    a_2.u(
                        e,
                        StringBuilder("Error while fetching IAB Vendor Disclosure details:  "), 6,
                        "TV Vendor"
                    )
                }
            }
            1 -> {
                val transition = first as ViewTransition
                val views = second as Array<View>
                // A tag id of -1 means no tag is set. Otherwise every view gets the current
                // System.nanoTime() stored under transition.p.
                if (transition.p != -1) {
                    for (view in views) {
                        view.setTag(transition.p, System.nanoTime())
                    }
                }
                // The tag under transition.q is cleared by writing null, and this is also skipped
                // when q is -1. An empty views array does nothing in either loop.
                if (transition.q != -1) {
                    for (view in views) {
                        view.setTag(transition.q, null)
                    }
                }
            }
            2 -> (first as ResourcesCompat.FontCallback).d(second as Typeface)
            3 -> (first as FragmentStrictMode.Policy).b.a()
            // The violation propagates out of run() to the thread executing this task.
            4 -> throw second as Violation
            5 -> {
                val queue = first as DispatchQueue
                val runnable = second as Runnable
                // check throws IllegalStateException with this message when offer returns false,
                // so queue.a() runs only after the runnable has been accepted.
                check(queue.d.offer(runnable)) { "cannot enqueue any more runnables" }
                queue.a()
            }
            7 -> {
                // The listener gets the observer's networkType as it is when the task runs, not
                // when the task was created.
                val observer = first as NetworkTypeObserver
                (second as NetworkTypeObserver.Listener).onNetworkTypeChanged(observer.networkType)
            }
            8 -> {
                val dispatcher = first as AudioRendererEventListener.EventDispatcher
                val decoderName = second as String
                dispatcher.b.e(decoderName)
            }
            9 -> {
                val view = first as SphericalGLSurfaceView
                val texture = second as SurfaceTexture
                val oldTexture = view.g
                val oldSurface = view.h
                // The new Surface wraps the incoming texture, and both are stored on the view
                // before any listener is told, so the view always holds the surface it announced.
                val surface = Surface(texture)
                view.g = texture
                view.h = surface
                for (listener in view.a as CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>) {
                    listener.v(surface)
                }
                // The old texture and surface are released only after every listener has received
                // the new surface. On the first call both are null and nothing is released.
                oldTexture?.release()
                oldSurface?.release()
            }
            10 -> ProfileInstallerInitializer.c(first as ProfileInstallerInitializer, second as Context)
            11 -> {
                val client = first as MultiInstanceInvalidationClient
                val tables = second as Array<String>
                val tracker = client.b
                // Observers receive a copy, so nothing they do to the array reaches the caller's
                // tables.
                val tableNames = Arrays.copyOf(tables, tables.size)
                // The loop holds the lock on tracker.k, so code that locks the same object cannot
                // change the observer map mid-iteration. Each wrapper's b call runs inside that
                // lock.
                synchronized(tracker.k) {
                    for (entry in tracker.k as Iterable<Map.Entry<*, *>>) {
                        val observer = entry.key as InvalidationTracker.Observer
                        val wrapper = entry.value as InvalidationTracker.ObserverWrapper
                        // the client's own observer is not notified
                        if (observer !is `MultiInstanceInvalidationClient$1`) {
                            wrapper.b(tableNames)
                        }
                    }
                }
            }
            12 -> {
                val command = first as Runnable
                val executor = second as TransactionExecutor
                // executor.a() sits in finally, so it runs whether command completes or throws. An
                // exception from command still propagates afterwards.
                try {
                    command.run()
                } finally {
                    executor.a()
                }
            }
            14 -> {
                val wrapper = first as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper
                val layoutInfo = second as WindowLayoutInfo
                wrapper.c.accept(layoutInfo)
            }
            15 -> {
                val wrapper = first as WorkerWrapper
                val future = second as ListenableFuture<*>
                // Cancellation flows in one direction only. If wrapper.p was cancelled, the future
                // is cancelled with interruption allowed; otherwise the future is left alone.
                if (wrapper.p.isCancelled) {
                    future.cancel(true)
                }
            }
            16 -> {
                val limiter = first as TimeLimiter
                val token = second as StartStopToken
                limiter.b.d(token, 3)
            }
            17 -> {
                val listeners = first as List<ConstraintListener<Any?>>
                val tracker = second as ConstraintTracker<*>
                // Every listener receives tracker.e, read at the moment it is called. An empty
                // list does nothing.
                for (listener in listeners) {
                    listener.a(tracker.e)
                }
            }
            18 -> {
                val runnable = first as WorkForegroundRunnable
                val future = second as SettableFuture<Any?>
                // A cancelled runnable.a cancels the future too. Otherwise the future is completed
                // with whatever runnable.d.b() returns.
                if (!runnable.a.isCancelled) {
                    future.k(runnable.d.b())
                } else {
                    future.cancel(true)
                }
            }
            19 -> {
                val worker = first as ConstraintTrackingWorker
                val innerFuture = second as ListenableFuture<ListenableWorker.Result>
                // The lock on worker.f keeps worker.g and worker.h consistent with each other.
                // When g is true the outcome is a Retry result and innerFuture is ignored.
                synchronized(worker.f) {
                    if (worker.g) {
                        val future = worker.h
                        future.i(ListenableWorker.Result.Retry())
                    } else {
                        worker.h.k(innerFuture)
                    }
                }
            }
            20 -> {
                val service = first as JobInfoSchedulerService
                val params = second as JobParameters
                // Passing false tells JobScheduler that the job is done and needs no rescheduling.
                service.jobFinished(params, false)
            }
            21 -> {
                val strategy = first as PwaWrapperSplashScreenStrategy
                val onHidden = second as Runnable
                // onHidden runs first. Then overridePendingTransition(0, 0) on strategy.a asks for
                // no enter or exit animation.
                onHidden.run()
                strategy.a.overridePendingTransition(0, 0)
            }
            22 -> {
                val nameSupplier = first as Supplier<*>
                val task = second as Runnable
                val thread = Thread.currentThread()
                val oldName = thread.name
                // Callables.a is called with the supplied name and the thread. Its boolean result
                // decides whether the finally block calls it again with oldName, which is read
                // before the first call.
                val renamed = Callables.a(nameSupplier.get() as String, thread)
                try {
                    // The finally block runs even if task throws.
                    task.run()
                } finally {
                    if (renamed) {
                        Callables.a(oldName, thread)
                    }
                }
            }
            23 -> {
                val cacheManager = first as DeviceCacheManager
                val context = second as Context?
                if (cacheManager.a == null && context != null) {
                    cacheManager.a = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }
            24 -> {
                val trace = first as AppStartTrace
                val builder = second as TraceMetric.Builder
                // builder.l() produces the metric, which is handed to trace.b.c together with the
                // FOREGROUND_BACKGROUND state.
                val metric = builder.l() as TraceMetric
                val state = ApplicationProcessState.FOREGROUND_BACKGROUND
                trace.b.c(metric, state)
            }
            25 -> VideoAdapter.a(first as VideoAdapter, second as () -> Unit)
            26 -> {
                val emitter = first as Emitter
                val payload = second as Payload
                // The payload is always added to emitter.l first. Sending is considered only once
                // size() reaches emitter.u.a(); for example, with a threshold of 10 the tenth
                // stored payload triggers it.
                emitter.l.b(payload)
                if (emitter.l.size() >= emitter.u.a()) {
                    val isSending = emitter.b
                    // compareAndSet lets just one caller start an emission while emitter.b is
                    // false. Other callers skip sending, and their payload stays added.
                    if (isSending.compareAndSet(false, true)) {
                        try {
                            val sendLimit = emitter.D
                            val byteLimit = emitter.E
                            emitter.l.c(sendLimit, byteLimit)
                            emitter.a(emitter.y.get() as NetworkConnection)
                        } catch (e: Throwable) {
                            // After an error the flag is reset, so a later payload can start an
                            // emission again. On success this branch leaves the flag true.
                            isSending.set(false)
                            Logger.b("Emitter", "Received error during emission process: %s", e)
                        }
                    }
                }
            }
            27 -> {
                val task = first as Runnable?
                val handler = second as Executor.ExceptionHandler?
                if (task != null) {
                    try {
                        task.run()
                    } catch (e: Throwable) {
                        handler?.a(e)
                    }
                }
            }
            28 -> {
                val onSessionUpdate = first as Consumer<SessionState>
                val state = second as SessionState
                onSessionUpdate.accept(state)
            }
            else -> {
                // Every kind not matched above ends here. Each state machine, in list order,
                // receives the same event through e.
                val stateMachines = first as List<StateMachineInterface>
                val event = second as StateMachineEvent
                for (stateMachine in stateMachines) {
                    stateMachine.e(event)
                }
            }
        }
    }
}
