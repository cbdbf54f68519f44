/*
 * Runs one of seven deferred calls when executed, with mode choosing which one; the untyped
 * handler and target are cast to the types that branch expects, and task goes along as an integer
 * argument. All four values are fixed at construction and only read by run, so the work can be
 * posted to another thread or executor as a plain Runnable. Modes 1 and 2 deliver activity results
 * to an ActivityResultRegistry, mode 3 hands an event to ListenerSet, mode 4 reports a DRM session
 * acquisition, and the rest forward to e_2 or profile installer objects. A mode paired with
 * objects of the wrong types fails at the cast.
 */
package app.dispatch

import a.a.a.a.a.b.b_2
import a.a.a.a.b.b.f
import a.a.a.a.b.d.c.e_2
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.profileinstaller.DeviceProfileWriter
import androidx.profileinstaller.ProfileInstaller
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The primary constructor takes target before task; the secondary one below accepts them the other
 * way round, so both argument orders produce the same fields.
 */
class TaskRunner(
    val handler: Any?,
    val target: Any?,
    val task: Int,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            // The payload is saved through L0 before either event is posted to M0, so anything
            // handling those events runs after the save has been requested.
            0 -> { // e_2
                val callback = handler as e_2
                val payload = target as String
                val what = task

                e_2.S0
                OTLogger.a(4, "OneTrust", "Saving Consent on BG thread")

                callback.L0.saveConsent(payload)

                // The first event is built from task alone; the second, built below, carries the
                // saved payload in its d field.
                f.j(b_2(what), callback.M0)

                val eventType = 17
                val event = b_2(eventType)
                event.d = payload

                f.j(event, callback.M0)
                return
            }

            1 -> {
                val registry = handler as ActivityResultRegistry
                val result = target as ActivityResultContract.SynchronousResult<*>
                val requestCode = task

                // A synchronous result is already known, so its value is dispatched straight away
                // under the request code held in task.
                registry.dispatchResult(requestCode, result.value)
                return
            }

            2 -> {
                val registry = handler as ActivityResultRegistry
                val exception = target as IntentSender.SendIntentException
                // Result code 0 is Activity.RESULT_CANCELED; the intent's action marks an
                // intent-sender request and its extra carries the exception, so the registered
                // callback receives the failure.
                registry.dispatchResult(
                    task,
                    0,
                    Intent().setAction(ActivityResultContracts.StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                        .putExtra(
                            ActivityResultContracts.StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION,
                            exception
                        )
                )
                return
            }

            3 -> {
                val set = handler as CopyOnWriteArraySet<*>
                val event = target as ListenerSet.Event<*>
                val type = task

                ListenerSet.a(set, type, event)
                return
            }

            4 -> {
                val dispatcher = handler as DrmSessionEventListener.EventDispatcher
                val listener = target as DrmSessionEventListener
                val eventType = task
                // Window index and media period id come from the dispatcher, and task is passed on
                // as the acquisition state.
                listener.onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId, eventType)
                return
            }

            5 -> {
                val writer = handler as DeviceProfileWriter
                val message = task
                val id = target

                writer.b.b(message, id)
                return
            }

            else -> {
                // Every mode outside 0 to 5, including negative values, ends up here.
                val installer = handler as ProfileInstaller.DiagnosticsCallback
                val data = target
                val tag = task
                installer.b(tag, data)
                return
            }
        }
    }

    /**
     * This takes task before target. The arguments map it onto the same fields.
     */
    constructor(
        handler: Any?,
        task: Int,
        target: Any?,
        mode: Int
    ) : this(
        handler,
        target,
        task,
        mode
    )
}
