/*
 * Route callbacks: only onRoutesUpdated must be implemented, and selection and unselection default
 * to doing nothing.
 */
package se.tv4.cc3.routing

import se.tv4.cc3.event.routemanager.RouteSelected
import se.tv4.cc3.event.routemanager.RouteUnselected
import se.tv4.cc3.event.routemanager.RoutesUpdated

/**
 * Listens to the [RouteManager].
 */
interface RouteManagerListener {
    fun onRoutesUpdated(event: RoutesUpdated)
    fun onRouteSelected(event: RouteSelected) {}
    fun onRouteUnselected(event: RouteUnselected) {}
}
