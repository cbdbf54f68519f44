/*
 * Event carrying the started Session, typed sessionmanager:sessionstarted; toString includes that
 * session.
 */
package se.tv4.cc3.event.sessionmanager

import se.tv4.cc3.event.Event
import se.tv4.cc3.session.Session

class SessionStarted(
    val session: Session
) : Event(SessionManagerEvents.SessionStarted.toString()) {

    override fun toString(): String =
        "SessionManager.SessionStarted { type='$type', session='$session' }"
}
