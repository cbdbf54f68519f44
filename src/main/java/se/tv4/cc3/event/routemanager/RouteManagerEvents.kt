/*
 * Maps each route manager event to its type string; toString returns that string, which each route
 * event passes to Event.
 */
package se.tv4.cc3.event.routemanager

enum class RouteManagerEvents(val event: String) {
    RouteSelected("routemanager:routeselected"),
    RouteUnselected("routemanager:routeunselected"),
    RoutesUpdated("routemanager:routesupdated");

    override fun toString(): String = event
}
