/*
 * Event carrying the sender's new connection state, typed sender:connectionstatechanged; toString
 * prints both type and state.
 */
package se.tv4.cc3.event.sender

import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.event.Event

class ConnectionStateChanged(
    val connectionState: ConnectionStates
) : Event(SenderEvents.ConnectionStateChanged.toString()) {

    override fun toString(): String =
        "Sender.ConnectionStateChanged { type='$type', connectionState='$connectionState' }"
}
