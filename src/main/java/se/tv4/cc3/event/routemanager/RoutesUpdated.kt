/*
 * An event carrying nothing but the RoutesUpdated type string passed to Event.
 */
package se.tv4.cc3.event.routemanager

import se.tv4.cc3.event.Event

class RoutesUpdated : Event(RouteManagerEvents.RoutesUpdated.toString()) {
    override fun toString(): String {
        return "RouteManager.RoutesUpdated { type='${type}'' }"
    }
}
