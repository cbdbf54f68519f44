/*
 * Event for stopped content; reason defaults to "Unknown" when the sender passes none.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class ContentStopped(
    val reason: String = "Unknown"
) : Event(SessionEvents.ContentStopped.toString()) {

    override fun toString(): String {
        return "Session.ContentStopped { type='$type', " +
                "reason='$reason' }"
    }
}
