/*
 * Event carrying a PlaybackStates value; its type is the raw event name, because
 * SessionEvents.toString returns that string.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.constants.PlaybackStates
import se.tv4.cc3.event.Event

class PlaybackStateChanged(
    val playbackState: PlaybackStates
) : Event(SessionEvents.PlaybackStateChanged.toString()) {

    override fun toString(): String {
        return "Session.PlaybackStateChanged { type='$type', " +
                "playbackState='$playbackState' }"
    }
}
