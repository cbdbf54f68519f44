/*
 * Event carrying a receiver state as free text, defaulting to "Unknown" when none is passed.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class ReceiverStateChanged(
    val receiverState: String = "Unknown"
) : Event(SessionEvents.ReceiverStateChanged.toString()) {

    override fun toString(): String {
        return "Session.ReceiverStateChanged { type='$type', " +
                "receiverState='$receiverState' }"
    }
}
