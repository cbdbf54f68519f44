/*
 * Event carrying a SeekableRange that may be null, in which case toString prints 'null' inside the
 * quotes.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.dto.SeekableRange
import se.tv4.cc3.event.Event

class SeekableRangeUpdated(
    val seekableRange: SeekableRange?
) : Event(SessionEvents.SeekableRangeUpdated.toString()) {

    override fun toString(): String {
        return "Session.SeekableRangeUpdated { type='$type', " +
                "seekableRange='$seekableRange' }"
    }
}
