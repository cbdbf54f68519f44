package se.tv4.cc3.event.sender

import se.tv4.cc3.event.Event
import se.tv4.cc3.session.Session

/**
 * Carries the started session; its type string is the sender's own, sender:sessionstarted.
 */
class SessionStarted(
    val session: Session
) : Event(SenderEvents.SessionStarted.toString()) {

    override fun toString(): String =
        "Sender.SessionStarted { type='$type', session='$session' }"
}
