package se.tv4.cc3.event.sender

import se.tv4.cc3.event.Event

/**
 * Has no payload; its type equals sessionmanager.SessionEnded's, sessionmanager:sessionended.
 */
class SessionEnded : Event(SenderEvents.SessionEnded.toString()) {

    override fun toString(): String = "Sender.SessionEnded { type='$type'}"
}
