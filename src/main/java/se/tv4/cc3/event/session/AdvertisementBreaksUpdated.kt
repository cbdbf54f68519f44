/*
 * Data-free event whose type is the advertisement-breaks-updated string from SessionEvents, which
 * toString echoes.
 */
package se.tv4.cc3.event.session

import se.tv4.cc3.event.Event

class AdvertisementBreaksUpdated : Event(SessionEvents.AdvertisementBreaksUpdated.toString()) {

    override fun toString(): String {
        return "Session.AdvertisementBreaksUpdated { type='$type' }"
    }
}
