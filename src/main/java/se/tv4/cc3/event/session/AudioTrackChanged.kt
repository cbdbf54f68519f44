/*
 * Event reporting a new audio track by its required, non-null language string.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class AudioTrackChanged(
    val language: String
) : Event(SessionEvents.AudioTrackChanged.toString()) {

    override fun toString(): String {
        return "Session.AudioTrackChanged { type='$type', " +
                "language='$language' }"
    }
}
