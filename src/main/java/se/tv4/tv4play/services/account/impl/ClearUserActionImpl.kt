/*
 * Resets local account state: the stored user is cleared, notification settings are resynced
 * unless clearNotifications is set, the feature-toggle context is refreshed, and tracking gets a
 * cleared user id.
 */
package se.tv4.tv4play.services.account.impl

import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.UserId

public class ClearUserActionImpl(
    private val userStore: UserStore,
    private val notificationService: NotificationSettingsService,
    private val featureToggleCache: FeatureToggleCache,
    private val trackingManager: TrackingManager,
    private val clearNotifications: Boolean,
) : ClearUserAction {
    override fun clear() {
        userStore.clearUser()
        // The resync runs only when clearNotifications is false, and only after the stored user
        // has been cleared.
        if (!clearNotifications) {
            notificationService.syncNotificationSettings()
        }
        featureToggleCache.updateContext()
        trackingManager.setUserId(UserId.ClearUserId)
    }
}
