/*
 * Wraps the Android MediaRouter to list, select and unselect routes that match an optional
 * selector, and turns MediaRouter callbacks into RouteManager events sent to registered listeners.
 * Discovery callbacks run only between enteringForeground, which registers the callback with
 * active scanning, and enteringBackground, which removes it. With a null selector no callback is
 * ever registered and the route list is always empty, so selectRouteById does nothing.
 */
package se.tv4.cc3.routing

import android.content.Context
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.Listenable
import se.tv4.cc3.event.routemanager.RouteManagerEvents
import se.tv4.cc3.event.routemanager.RouteSelected
import se.tv4.cc3.event.routemanager.RouteUnselected
import se.tv4.cc3.event.routemanager.RoutesUpdated
import se.tv4.cc3.lifecycle.ILifecycleAware
import timber.log.Timber

class RouteManager(
    appContext: Context,
    private val mediaRouteSelector: MediaRouteSelector?
) : Listenable<RouteManagerListener>(),
    ILifecycleAware {

    private val mediaRouter: MediaRouter = MediaRouter.getInstance(appContext)

    /**
     * Added, changed and removed routes all collapse into a payload-free RoutesUpdated, so
     * listeners must re-read getDeviceRoutes; selection changes carry only the route id.
     */
    private val mediaRouterCallback: MediaRouter.Callback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            emit(RoutesUpdated())
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            emit(RoutesUpdated())
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            emit(RoutesUpdated())
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            emit(RouteSelected(route.id))
        }

        // The unselect reason is dropped; RouteUnselected carries only the route id.
        override fun onRouteUnselected(
            router: MediaRouter,
            route: MediaRouter.RouteInfo,
            reason: Int
        ) {
            emit(RouteUnselected(route.id))
        }
    }

    /**
     * Dispatches by type string to the matching listener method; a type matching none is ignored,
     * and an exception from one listener is logged so later listeners still receive the event.
     */
    override fun <E : Event> emit(event: E) {
        listeners.forEach { listener ->
            try {
                when (event.type) {
                    RouteManagerEvents.RouteSelected.toString() -> {
                        listener.onRouteSelected(event as RouteSelected)
                    }
                    RouteManagerEvents.RouteUnselected.toString() -> {
                        listener.onRouteUnselected(event as RouteUnselected)
                    }
                    RouteManagerEvents.RoutesUpdated.toString() -> {
                        listener.onRoutesUpdated(event as RoutesUpdated)
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "Failed to emit event: $event")
            }
        }
    }

    override fun enteringBackground() {
        mediaRouter.removeCallback(mediaRouterCallback)
    }

    override fun enteringForeground() {
        mediaRouteSelector?.let {
            mediaRouter.addCallback(it, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
        }
    }

    fun getDeviceRouteById(routeId: String): MediaRouter.RouteInfo? {
        return getDeviceRoutes().find {
            it.id == routeId
        }
    }

    /**
     * Filters every route MediaRouter knows to those matching the selector; a null selector yields
     * an empty list.
     */
    fun getDeviceRoutes(): List<MediaRouter.RouteInfo> {
        return mediaRouteSelector?.let { mediaRouteSelector ->
            mediaRouter.routes.filter { route ->
                route.matchesSelector(mediaRouteSelector)
            }
        } ?: emptyList()
    }

    fun selectRouteById(routeId: String) {
        getDeviceRouteById(routeId)?.let {
            // An already selected route gives RouteSelected straight away instead of going
            // through MediaRouter.selectRoute.
            if (it.isSelected) {
                emit(RouteSelected(it.id))
            } else {
                mediaRouter.selectRoute(it)
            }
        }
    }

    fun unselectActiveRoute(reason: Int) {
        mediaRouter.unselect(reason)
    }
}
