/*
 * The three typed callbacks default to forwarding to onEvent, so one lambda receives every event,
 * while an implementer can still override any single callback.
 */
package se.tv4.cc3.session

import se.tv4.cc3.event.Event
import se.tv4.cc3.event.sessionmanager.ConnectionStateChanged
import se.tv4.cc3.event.sessionmanager.SessionEnded
import se.tv4.cc3.event.sessionmanager.SessionStarted

/**
 * Listens to the [SessionManager]; a lambda gets every event.
 */
fun interface SessionManagerListener {
    fun onEvent(event: Event)

    fun onConnectionStateChanged(event: ConnectionStateChanged) = onEvent(event)

    fun onSessionEnded(event: SessionEnded) = onEvent(event)

    fun onSessionStarted(event: SessionStarted) = onEvent(event)
}
