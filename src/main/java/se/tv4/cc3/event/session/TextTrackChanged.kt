/*
 * Event reporting a new text track by its required, non-null language string.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class TextTrackChanged(
    val language: String
) : Event(SessionEvents.TextTrackChanged.toString()) {

    override fun toString(): String {
        return "Session.TextTrackChanged { type='$type', " +
                "language='$language' }"
    }
}
