package se.tv4.tv4play.services.notification

import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AppEvent

class TrackingNotificationListener(private val trackingManager: TrackingManager) :
    NotificationListener {
    override fun c(notificationInfo: NotificationInfo) {
    }

    /**
     * Only this callback reports an event; the other listener callbacks do nothing.
     */
    override fun d(notificationInfo: NotificationInfo) {
        // A missing canonical push id is sent as an empty string, so the open event is still
        // tracked.
        trackingManager.trackAppEvent(
            AppEvent.AppOpenFromPushEvent(
                notificationInfo.a.b["com.urbanairship.push.CANONICAL_PUSH_ID"] ?: "",
                notificationInfo.b_3.toString()
            )
        )
    }

    override fun a(
        notificationInfo: NotificationInfo,
        notifcationActionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    override fun b(
        notificationInfo: NotificationInfo,
        notifcationActionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    override fun e(notificationInfo: NotificationInfo) {
    }
}
