/*
 * Data-free event for a started advertisement, typed by its SessionEvents string.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class AdvertisementStarted : Event(SessionEvents.AdvertisementStarted.toString()) {

    override fun toString(): String {
        return "Session.AdvertisementStarted { type='$type' }"
    }
}
