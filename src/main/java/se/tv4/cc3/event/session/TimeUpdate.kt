/*
 * Event with playback position and duration, plus an optional epoch time in seconds that is turned
 * into a Date on each read.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event
import java.util.Date

class TimeUpdate(
    val currentTime: Double,
    val duration: Double,
    val currentTimeEpoch: Double? = null
) : Event(SessionEvents.TimeUpdate.toString()) {

    /**
     * Recomputed on every access, including from toString: the fraction is dropped before scaling
     * to milliseconds, so 12.9 gives 12000 ms; a null epoch gives null.
     */
    val currentTimeDate: Date?
        get() = currentTimeEpoch?.let { Date(it.toLong() * 1000) }

    override fun toString(): String {
        return "Session.TimeUpdate { type='$type', " +
                "currentTime='$currentTime', " +
                "duration='$duration', " +
                "currentTimeEpoch='$currentTimeEpoch', " +
                "currentTimeDate='$currentTimeDate' }"
    }
}
