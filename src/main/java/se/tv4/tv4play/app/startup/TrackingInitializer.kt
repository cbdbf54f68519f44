/*
 * Pushes the stored user id, the device kind and two notification settings into the tracking
 * manager. It reads each value fresh on every run, and AppLifecycleJobLauncher runs it before
 * reporting app launch.
 */
package se.tv4.tv4play.app.startup

import android.content.Context
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.SettingsProperty
import se.tv4.tv4play.services.tracking.events.UserId
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.util.device.isTvDevice

class TrackingInitializer(
    private val trackingManager: TrackingManager,
    private val userStore: UserStore,
    private val notificationStore: NotificationStore,
    private val provideContext: () -> Context
): Runnable {

    override fun run() {
        val userState = this.userStore.getUser()
        // An empty id sends ClearUserId, so an id left over from an earlier user is removed rather
        // than kept.
        if (userState.userId.id.isNotEmpty()) {
            this.trackingManager.setUserId(UserId.SetUserId(userState.userId.id))
        } else {
            this.trackingManager.setUserId(UserId.ClearUserId)
        }

        // The context is requested only when run executes, not when this object is built.
        val context = this.provideContext()

        this.trackingManager.setSettingsProperty(
            SettingsProperty.AppNameProperty(
                isAndroidTv = context.isTvDevice,
                isTablet = context.isTablet()
            )
        )
        this.trackingManager.setSettingsProperty(
            SettingsProperty.NewsPushEnabled(
                isEnabled = notificationStore.isNewsNotificationsEnabled()
            )
        )
        this.trackingManager.setSettingsProperty(
            SettingsProperty.ProgramPushEnabled(
                isEnabled = notificationStore.isAdobeNotificationEnabled()
            )
        )
    }
}
