package se.tv4.cc3.event.sender

import se.tv4.cc3.event.Event

/**
 * Has no payload; its type is the sender's own, sender:sessionended, not sessionmanager.SessionEnded's.
 */
class SessionEnded : Event(SenderEvents.SessionEnded.toString()) {

    override fun toString(): String = "Sender.SessionEnded { type='$type'}"
}
