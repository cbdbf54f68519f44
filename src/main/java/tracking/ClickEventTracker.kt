package tracking

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent

/**
 * The click tracking the panel holders and search actions share: the click event, checked to be
 * present under its parameter name, goes to the tracking manager.
 */
object ClickEventTracker {
    @JvmStatic
    fun trackClick(trackingManager: TrackingManager, event: ClickEvent, name: String, value: Any?) {
        requireNotNull(value) { "Parameter specified as non-null is null: $name" }
        trackingManager.trackEvent(event)
    }
}
