/*
 * Payload-free event typed sender:enterforeground; toString prints only the type.
 */
package se.tv4.cc3.event.sender

import se.tv4.cc3.event.Event

class EnterForeground : Event(SenderEvents.EnterForeground.toString()) {

    override fun toString(): String = "Sender.EnterForeground { type='$type' }"
}
