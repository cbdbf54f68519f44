/*
 * Stores push preferences in the notification store and mirrors them into Airship. Each setter
 * writes a flag, then rebuilds the channel tags and turns push on or off. The sync method binds
 * the Airship contact to the stored user, and the auto-enable method turns push on just once.
 */
package se.tv4.tv4play.services.notification.impl

import androidx.core.app.NotificationManagerCompat
import com.urbanairship.PrivacyManager
import com.urbanairship.UAirship
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.notification.NotificationSettingsService

class AirshipNotificationSettingsService(
    private val userStore: UserStore,
    private val notificationStore: NotificationStore,
    private val notificationManager: NotificationManagerCompat,
    private val airship: UAirship,
) : NotificationSettingsService {
    /**
     * Program notifications live under the store's Adobe flag, the same one
     * isProgramNotificationsEnabled reads.
     */
    override fun setProgramNotificationsEnabled(isEnabled: Boolean) {
        notificationStore.setAdobeNotificationEnabled(isEnabled)
        applyPushSettings()

    }

    override fun setNewsNotificationsEnabled(isEnabled: Boolean) {
        notificationStore.setNewsNotificationsEnabled(isEnabled)
        applyPushSettings()

    }

    override fun isProgramNotificationsEnabled(): Boolean {
        return notificationStore.isAdobeNotificationEnabled()
    }

    override fun isNewsNotificationsEnabled(): Boolean {
        return notificationStore.isNewsNotificationsEnabled()
    }


    override fun syncNotificationSettings() {
        // A non-empty stored user identifies the Airship contact by user id, and an empty one
        // resets the contact; tags are synced in both branches.
        if (userStore.getUser().isNotEmpty()) {
            airship.contact.identify(userStore.getUser().userId.id)
            syncTags()
        } else {
            airship.contact.reset()
            syncTags()
        }
    }

    override fun autoEnableNotificationsOnce() {
        // The stored marker makes every later call return early, so push turned off afterwards is
        // not turned back on here.
        if (notificationStore.hasAutoEnabledNotifications()) return
        airship.pushManager.userNotificationsEnabled = true
        airship.privacyManager.setEnabledFeatures(
            airship.privacyManager.enabledFeatures or PrivacyManager.combine(PrivacyManager.FEATURE_PUSH)
        )
        notificationStore.markAutoEnabledNotifications()
    }

    override fun areNotificationsAllowed(): Boolean {
        return notificationManager.areNotificationsEnabled()
    }

    /**
     * Returns whether the tag count changed. Example: tags {nyheter, sport} with news off give
     * {sport}, so the size goes from 2 to 1 and the result is true.
     */
    private fun syncTags(): Boolean {
        val currentTags = airship.channel.tags
        val myTags = currentTags.toMutableSet()

        if (notificationStore.isNewsNotificationsEnabled()) {
            myTags.add("nyheter")
        } else {
            myTags.remove("nyheter")
        }

        // Recommendations need both the program flag and a non-empty stored user.
        if (notificationStore.isAdobeNotificationEnabled() && userStore.getUser().isNotEmpty()) {
            myTags.add("recommendations")
        } else {
            myTags.remove("recommendations")
        }

        // Replaces the whole tag set; tags other than the two managed ones are kept.
        airship.channel.editTags().clear().addTags(myTags).apply()

        return myTags.size != currentTags.size
    }

    private fun applyPushSettings() {
        val isTagsChanged: Boolean = syncTags()

        // Push is disabled only when the tags changed and none are left, and any other change
        // enables it. With no change, the push settings are left as they are.
        if (isTagsChanged && airship.channel.tags.isEmpty()) {
            airship.pushManager.userNotificationsEnabled = false
            airship.privacyManager.disable(PrivacyManager.FEATURE_PUSH)
        } else if (isTagsChanged) {
            airship.pushManager.userNotificationsEnabled = true
            airship.privacyManager.setEnabledFeatures(
                airship.privacyManager.enabledFeatures or PrivacyManager.combine(PrivacyManager.FEATURE_PUSH)
            )
        }
    }
}
