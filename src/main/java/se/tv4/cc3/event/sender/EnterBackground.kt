/*
 * Payload-free event typed sender:enterbackground; toString prints only the type.
 */
package se.tv4.cc3.event.sender

import se.tv4.cc3.event.Event

class EnterBackground : Event(SenderEvents.EnterBackground.toString()) {

    override fun toString(): String = "Sender.EnterBackground { type='$type' }"
}
