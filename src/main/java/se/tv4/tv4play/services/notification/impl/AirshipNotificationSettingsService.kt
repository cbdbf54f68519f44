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
    override fun setRecommendationsEnabled(isEnabled: Boolean) {
        // The preference is stored first so that syncTags reads the new value when it rebuilds the
        // tags.
        notificationStore.setRecommendationsEnabled(isEnabled)
        applyPushSettings()

    }

    override fun setNewsEnabled(isEnabled: Boolean) {
        notificationStore.setNewsEnabled(isEnabled)
        applyPushSettings()

    }

    override fun isRecommendationsEnabled(): Boolean {
        return notificationStore.isRecommendationsEnabled()
    }

    override fun isNewsEnabled(): Boolean {
        return notificationStore.isNewsEnabled()
    }


    override fun syncNotificationSettings() {
        // Both branches re-sync the tags, so the recommendations tag follows login state and is
        // removed after logout.
        if (userStore.getUserState().isLoggedIn()) {
            airship.q.k(userStore.getUserState().user.id)
            syncTags()
        } else {
            airship.q.l()
            syncTags()
        }
    }

    override fun enablePushNotifications() {
        // Runs only once: after the store flag is set, later calls return early.
        if (notificationStore.isPushNotificationsEnabled()) return
        airship.h.s(true)
        airship.p.f(
            airship.p.d or PrivacyManager.b(4)
        )
        notificationStore.setPushNotificationsEnabled()
    }

    override fun systemNotificationsEnabled(): Boolean {
        return notificationManager.areNotificationsEnabled()
    }

    /**
     * Returns true when the tag count differs after adding or removing the "nyheter" and
     * "recommendations" tags.
     */
    private fun syncTags(): Boolean {
        val currentTags = airship.i.j()
        val myTags = currentTags.toMutableSet()

        if (notificationStore.isNewsEnabled()) {
            myTags.add("nyheter")
        } else {
            myTags.remove("nyheter")
        }

        if (notificationStore.isRecommendationsEnabled() && userStore.getUserState().isLoggedIn()) {
            myTags.add("recommendations")
        } else {
            myTags.remove("recommendations")
        }

        airship.i.l(myTags)

        return myTags.size != currentTags.size
    }

    private fun applyPushSettings() {
        val isTagsChanged: Boolean = syncTags()

        // Tags are read again after being written. If none remain, push is turned off; otherwise a
        // changed set turns it back on.
        if (isTagsChanged && airship.i.j().isEmpty()) {
            airship.h.s(false)
            airship.p.c(4)
        } else if (isTagsChanged) {
            airship.h.s(true)
            airship.p.f(
                airship.p.d or PrivacyManager.b(4)
            )
        }
    }
}
