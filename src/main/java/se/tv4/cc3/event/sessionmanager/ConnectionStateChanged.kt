/*
 * Session-manager event carrying a connection state, typed sessionmanager:connectionstatechanged;
 * its toString prints the type alone.
 */
package se.tv4.cc3.event.sessionmanager

import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.event.Event

class ConnectionStateChanged(
    val connectionState: ConnectionStates
) : Event(SessionManagerEvents.ConnectionStateChanged.toString()) {

    override fun toString(): String =
        "SessionManager.ConnectionStateChanged { type='$type' }"
}
