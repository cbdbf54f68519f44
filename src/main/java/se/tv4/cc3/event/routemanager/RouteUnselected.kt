/*
 * An event for an unselected route, carrying an optional route id.
 */
package se.tv4.cc3.event.routemanager

import se.tv4.cc3.event.Event

class RouteUnselected(val routeId: String? = null) : Event(RouteManagerEvents.RouteUnselected.toString()) {
    override fun toString(): String {
        // A missing id prints as 'null'.
        return "RouteManager.RouteUnselected { type='${type}', routeId='${routeId}' }"
    }
}
