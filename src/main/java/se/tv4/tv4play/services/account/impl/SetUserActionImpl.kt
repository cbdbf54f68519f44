/*
 * Installs a newly authenticated user as the current one: it saves the user to UserStore, resyncs
 * notification settings unless clearNotifications is set, refreshes the feature-toggle context and
 * gives tracking the user's id. It follows the same order as ClearUserActionImpl, with saveUser
 * and SetUserId in place of the clearing calls.
 */
package se.tv4.tv4play.services.account.impl

import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.UserId

public class SetUserActionImpl(
    private val userStore: UserStore,
    private val notificationService: NotificationSettingsService,
    private val featureToggleCache: FeatureToggleCache,
    private val trackingManager: TrackingManager,
    private val clearNotifications: Boolean,
) : SetUserAction {
    override fun setUser(user: User) {
        userStore.saveUser(user)
        if (!clearNotifications) {
            notificationService.syncNotificationSettings()
        }
        featureToggleCache.updateContext()
        trackingManager.setUserId(UserId.SetUserId(user.userId.id))
    }
}
