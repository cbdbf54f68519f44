/*
 * Event for a started advertisement break with an optional id; a null id prints as 'null' in
 * toString.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class AdvertisementBreakStarted(
    val id: String? = null
) : Event(SessionEvents.AdvertisementBreakStarted.toString()) {

    override fun toString(): String {
        return "Session.AdvertisementBreakStarted { type='$type', " +
                "id='$id' }"
    }
}
