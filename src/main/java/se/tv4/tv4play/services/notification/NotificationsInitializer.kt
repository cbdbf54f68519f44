package se.tv4.tv4play.services.notification

import android.app.Application
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.MessageCenter
import se.tv4.tv4play.services.tracking.TrackingManager

/**
 * Wires push into the app once Airship has taken off: opened notifications are tracked.
 */
class NotificationsInitializer(
    private val airship: UAirship,
    private val messageCenter: MessageCenter,
    private val trackingManager: TrackingManager,
) {
    @Suppress("UNUSED_PARAMETER")
    fun initialize(application: Application) {
        airship.pushManager.setNotificationListener(TrackingNotificationListener(trackingManager))
    }
}
