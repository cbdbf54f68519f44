/*
 * Reduces Velnodex session events to exactly one outcome. The first event whose session result is
 * INITIALISED calls onComplete with the session. The first event with any other result calls
 * onError. The completed flag suppresses every later event, including after cancel.
 */
package se.tv4.nordicplayer.ads.velnodex

import com.velnodex.admanagement.Event
import com.velnodex.admanagement.EventListener
import com.velnodex.admanagement.Session

import timber.log.Timber

internal class VelnodexEventListener(
    private val onComplete: (Session) -> Unit,
    private val onError: (VelnodexInitException) -> Unit,
) : EventListener<Session> {

    private var completed = false

    override fun handle(event: Event<Session>) {
        Timber.d("VelnoDex event: $event")
        // A null payload gives a null result, which reports an error with code 0.
        val session = event.payload as Session?
        val result = session?.sessionResult

        if (result == Session.SessionResult.INITIALISED) {
            session?.let {
                if (!completed) {
                    completed = true
                    onComplete(it)
                }
            }
        } else if (!completed) {
            completed = true
            onError(VelnodexInitException(session?.resultCode ?: 0, result))
        }
    }

    /** Drops any later outcome, e.g. when the wait for it was cancelled. */
    fun cancel() {
        completed = true
    }
}
