/*
 * Dispatches one Runnable to one of many unrelated deferred actions. The constructor stores an
 * untyped target and an integer selector, and run() casts the target to the class that selector
 * implies before acting on it. Callers must pair each taskId with a target of the matching type,
 * because a mismatch or a null target fails with an exception when run() executes, not at
 * construction. Selector 10 creates another TaskRunner2 with selector 11 and attaches it to a
 * future, so one case schedules another through this same class. Ids missing from the when,
 * including 18 and anything above 28, fall to the AirshipChannel branch.
 */
package app.dispatch

import app.consent.details.list.RecyclerHolder
import app.consent.banner.SearchActivityFragment
import app.consent.banner.SearchDialogFragment
import app.dispatch2.DispatchListener
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.util.Consumer
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.k_2
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.bugsnag.android.AnrPlugin
import com.bugsnag.android.LaunchCrashTracker
import com.bugsnag.android.internal.dag.DependencyModule
import com.bugsnag.android.ndk.NativeBridge
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.androidbrowserhelper.trusted.LauncherActivity
import com.google.firebase.installations.FirebaseInstallations
import com.npaw.analytics.video.VideoAdapter
import com.npaw.core.util.Timer
import com.snowplowanalytics.core.emitter.Emitter
import com.snowplowanalytics.core.tracker.ApplicationInstallEvent
import com.snowplowanalytics.snowplow.network.NetworkConnection
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.job.JobDispatcher
import com.urbanairship.job.SchedulerException
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.permission.PermissionRequestResult
import com.urbanairship.permission.PermissionStatus
import java.util.Arrays
import kotlinx.coroutines.Job

// Runs one of several deferred actions on [target], chosen by [taskId].
class TaskRunner2(@JvmField val target: Any?, @JvmField val taskId: Int) : Runnable {
    /**
     * Reads target once into a local so every branch works on the same reference, and no branch
     * checks the type before its cast.
     */
    override fun run() {
        val o = target
        when (taskId) {
            0 -> {
                val recyclerHolder = o as RecyclerHolder
                // j() runs and refreshState becomes 2 only when the holder has an adapter; with a
                // null adapter the holder is left untouched.
                recyclerHolder.adapter?.let {
                    it.j()
                    recyclerHolder.refreshState = 2
                }
            }
            1 -> {
                val searchDialogFragment = o as SearchDialogFragment
                // Writes the view model's searchQuery back into the search view with true as the
                // second argument; binding!! throws if the binding is null when this runs.
                searchDialogFragment.binding!!.searchBar.searchView.setQuery(searchDialogFragment.viewModel().searchQuery, true)
            }
            2 -> {
                val searchActivityFragment = o as SearchActivityFragment
                // Same restore as selector 1, but it takes the query from viewModel().query and
                // gets the binding through requireBinding() instead of binding!!.
                searchActivityFragment.requireBinding().searchBar.searchInput.setQuery(searchActivityFragment.viewModel().query, true)
            }
            3 -> RippleHostView.a(o as RippleHostView)
            4 -> TextInputServiceAndroid.i(o as TextInputServiceAndroid)
            5 -> {
                val carousel = o as Carousel
                carousel.q.setTransitionDuration(carousel.D)
                if (carousel.C < carousel.p) {
                    carousel.q.I(carousel.v, carousel.D)
                } else {
                    carousel.q.I(carousel.w, carousel.D)
                }
            }
            6 -> {
                val defaultAnalyticsCollector = o as DefaultAnalyticsCollector
                val eventTime = defaultAnalyticsCollector.x()
                // One event time is built and used twice, both inside the k_2 value and as the
                // first H argument, together with the literal 1028.
                defaultAnalyticsCollector.H(eventTime, 1028, k_2(eventTime, 4))
                defaultAnalyticsCollector.f.e()
            }
            7 -> CompositingVideoSinkProvider.k(o as CompositingVideoSinkProvider)
            8 -> {
                val invalidationTracker = o as InvalidationTracker
                // Locks m and then j inside it; while both are held, h is cleared, every entry of
                // b is reset to false and d is set, and i, if present, is closed before m is
                // released.
                synchronized(invalidationTracker.m) {
                    invalidationTracker.h = false
                    val observedTableTracker = invalidationTracker.j
                    synchronized(observedTableTracker) {
                        Arrays.fill(observedTableTracker.b, false)
                        observedTableTracker.d = true
                    }
                    invalidationTracker.i?.close()
                }
            }
            9 -> {
                val coroutineWorker = o as CoroutineWorker
                // Acts only when f reports isCancelled, then calls f(null) on e; otherwise the
                // runnable does nothing.
                if (coroutineWorker.f.isCancelled) {
                    coroutineWorker.e.f(null)
                }
            }
            10 -> { // Starts the delegate worker once its constraints are met.
                val constraintTrackingWorker = o as ConstraintTrackingWorker
                // Once h is cancelled nothing further happens, so no result is set on it after
                // cancellation.
                if (constraintTrackingWorker.h.isCancelled) {
                    return
                }
                // The delegate class name is read through b.b.b under the ARGUMENT_CLASS_NAME key;
                // a null or empty name skips to the Failure at the end of this branch.
                val delegateClassName = constraintTrackingWorker.b.b.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                val logger = Logger.e()
                if (!delegateClassName.isNullOrEmpty()) {
                    // The created delegate is kept in field i so the later f() call can reach it;
                    // a null result ends with Failure.
                    constraintTrackingWorker.i = constraintTrackingWorker.b.f.b(constraintTrackingWorker.a_4, delegateClassName, constraintTrackingWorker.e)
                    if (constraintTrackingWorker.i == null) {
                        logger.a()
                        constraintTrackingWorker.h.i(ListenableWorker.Result.Failure())
                        return
                    }
                    val companion = WorkManagerImpl.c(constraintTrackingWorker.a_4)
                    // The work spec is looked up by the string form of b.a; without one the result
                    // is Failure and no constraint tracking starts.
                    val workSpec = companion.c.x().j(constraintTrackingWorker.b.a.toString())
                    if (workSpec == null) {
                        constraintTrackingWorker.h.i(ListenableWorker.Result.Failure())
                        return
                    }
                    val workConstraintsTracker = WorkConstraintsTracker(companion.j)
                    val workConstraintsCallback = WorkConstraintsTrackerKt.a(workConstraintsTracker, workSpec, companion.d.b(), constraintTrackingWorker)
                    val settableFuture = constraintTrackingWorker.h
                    // The listener is attached before the constraint check, so whenever h
                    // completes, including the Retry and Failure results set below, selector 11
                    // cancels the callback as a Job on the thread that completes h.
                    settableFuture.addListener(TaskRunner2(workConstraintsCallback, 11), SynchronousExecutor())
                    // Constraints not met at this point give Retry rather than Failure, and the
                    // delegate's f() is never called.
                    if (!workConstraintsTracker.a(workSpec)) {
                        logger.a()
                        constraintTrackingWorker.h.i(ListenableWorker.Result.Retry())
                        return
                    }
                    logger.a()
                    try {
                        // f() on the delegate returns a future whose completion is handled by
                        // ActionLambda case 19 on the executor b.d.
                        val anotherFuture = constraintTrackingWorker.i!!.f()
                        anotherFuture.addListener(ActionLambda(19, constraintTrackingWorker, anotherFuture), constraintTrackingWorker.b.d)
                    } catch (error: Throwable) { logger.b()
                        synchronized(constraintTrackingWorker.f) {
                            if (constraintTrackingWorker.g) {
                                logger.a()
                                constraintTrackingWorker.h.i(ListenableWorker.Result.Retry())
                            } else {
                                constraintTrackingWorker.h.i(ListenableWorker.Result.Failure())
                            }
                        }
                    }
                    return
                }
                // Reached only when the class name is null or empty.
                logger.c()
                constraintTrackingWorker.h.i(ListenableWorker.Result.Failure())
            }
            // Cancels, with no cause, the Job that selector 10 attached to the worker's future.
            11 -> (o as Job).cancel(null)
            12 -> AnrPlugin.b(o as AnrPlugin)
            13 -> (o as LaunchCrashTracker).b()
            14 -> {
                val dependencyModule = o as DependencyModule
                // Each entry's value is read and discarded, so this case exists only for whatever
                // side effects reading the value has.
                dependencyModule.a.iterator().forEach {
                    it.value
                }
            }
            15 -> (o as NativeBridge).refreshSymbolTable()
            16 -> {
                val workInitializer = o as WorkInitializer
                // Hands d.b a DispatchListener built with selector 14 and this initializer.
                val schedulerCallback = DispatchListener(workInitializer, 14)
                workInitializer.d.b(schedulerCallback)
            }
            17 -> (o as CarouselLayoutManager).r1()
            19 -> (o as MaterialBackOrchestrator).a(true)
            // Only sets flag b to true; nothing is called.
            20 -> (o as LauncherActivity).b = true
            21 -> (o as FirebaseInstallations).a(false)
            22 -> VideoAdapter.b(o as VideoAdapter)
            23 -> Timer.a(o as Timer)
            24 -> {
                val emitter = o as Emitter
                // compareAndSet lets only one run enter while b is false; b is cleared again only
                // when this block throws, so a pass that completes without an error leaves b true.
                if (emitter.b.compareAndSet(false, true)) try {
                    val firstLimit = emitter.D
                    val secondLimit = emitter.E
                    emitter.l.c(firstLimit, secondLimit)
                    // The current value of y is cast to NetworkConnection and passed to a after
                    // the limits D and E go to l.c.
                    emitter.a(emitter.y.get() as NetworkConnection)
                } catch (error: Throwable) {
                    // Resetting b lets a later run try again after a failure; the error is logged
                    // with the tag Emitter and not rethrown.
                    emitter.b.set(false)
                    com.snowplowanalytics.core.tracker.Logger.b("Emitter", "Received error during emission process: %s", error)
                }
            }
            25 -> ApplicationInstallEvent.Companion.a(o as Context)
            26 -> {
                val jobDispatcher = o as JobDispatcher
                try {
                    // Only a SchedulerException leads to the delayed retry of f; any other
                    // exception propagates out of run.
                    jobDispatcher.c()
                } catch (e: SchedulerException) {
                    // Retry on the main thread after one second.
                    val handler = Handler(Looper.getMainLooper())
                    handler.removeCallbacks(jobDispatcher.f)
                    handler.postDelayed(jobDispatcher.f, 1000L)
                }
            }
            27 -> (o as MessageCenter).k()
            // Delivers a GRANTED PermissionRequestResult with false as its second argument
            // straight to the consumer; the generic cast is unchecked, so the consumer's type
            // parameter is not verified.
            28 -> (o as Consumer<PermissionRequestResult>).accept(PermissionRequestResult(PermissionStatus.GRANTED, false))
            else -> (o as AirshipChannel).h(2)
        }
    }
}
