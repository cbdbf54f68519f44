/*
 * Event carrying a SessionState, whose own string form toString embeds beside the event type.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.dto.SessionState
import se.tv4.cc3.event.Event

class Destroyed(
    val sessionState: SessionState
) : Event(SessionEvents.Destroyed.toString()) {

    override fun toString(): String {
        return "Session.Destroyed { type='$type', " +
                "sessionState='$sessionState' }"
    }
}
