/*
 * Event for a finished advertisement break with an optional id; a null id prints as 'null' in
 * toString.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class AdvertisementBreakEnded(
    val id: String? = null
) : Event(SessionEvents.AdvertisementBreakEnded.toString()) {

    override fun toString(): String {
        return "Session.AdvertisementBreakEnded { type='$type', " +
                "id='$id' }"
    }
}
