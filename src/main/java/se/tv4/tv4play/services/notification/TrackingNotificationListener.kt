/*
 * Listens for Airship push notification events and reports only the open event to the tracking
 * manager. The posted, dismissed and background-action callbacks do nothing, and the
 * foreground-action callback only returns false.
 */
package se.tv4.tv4play.services.notification

import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AppEvent

class TrackingNotificationListener(private val trackingManager: TrackingManager) :
    NotificationListener {
    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
    }

    /**
     * Tracks an app-open-from-push event built from the message's canonical push id, falling back
     * to an empty id when it has none, and the numeric notification id as text.
     */
    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        trackingManager.trackAppEvent(
            AppEvent.AppOpenFromPushEvent(
                notificationInfo.message.canonicalPushId ?: "",
                notificationInfo.notificationId.toString()
            )
        )
        // Returning false tells Airship the app did not consume the open, so the SDK's default
        // launch handling still runs.
        return false
    }

    override fun onNotificationForegroundAction(
        notificationInfo: NotificationInfo,
        notifcationActionButtonInfo: NotificationActionButtonInfo
    ): Boolean = false

    override fun onNotificationBackgroundAction(
        notificationInfo: NotificationInfo,
        notifcationActionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
    }
}
