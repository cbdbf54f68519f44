/*
 * Keeps notification preferences in shared preferences. News notifications and the auto-enable
 * marker use fixed keys. The Adobe notification flag is stored per user, with the key built from
 * the current user's id from UserStore. Without a user, Adobe notifications can be neither set nor
 * reported as enabled.
 */
package se.tv4.tv4play.api.storage.impl.notification

import android.content.SharedPreferences
import androidx.core.content.edit
import se.tv4.tv4play.api.storage.NotificationStore
import se.tv4.tv4play.api.storage.UserStore

class NotificationStoreImpl(
    private val prefs: SharedPreferences,
    private val userStore: UserStore,
) : NotificationStore {
    override fun setNewsNotificationsEnabled(enabled: Boolean) {
        prefs.edit { putBoolean("se.tv4.tv4play.shared_preferences.newsNotifications", enabled) }
    }

    /**
     * Defaults to true, so news notifications count as enabled until a false value is saved.
     */
    override fun isNewsNotificationsEnabled(): Boolean =
        prefs.getBoolean("se.tv4.tv4play.shared_preferences.newsNotifications", true)

    override fun hasAutoEnabledNotifications(): Boolean =
        prefs.getBoolean("se.tv4.tv4play.shared_preferences.hasAutoEnabledNotifications", false)

    override fun setAdobeNotificationEnabled(enabled: Boolean) {
        // With an empty user, the call does nothing and the value is dropped, not kept for a later
        // login.
        if (userStore.getUser().isNotEmpty()) {
            // For a user with id "42", the key ends in "adobe_notification_42", so each user keeps
            // a separate flag.
            val key = "se.tv4.tv4play.shared_preferences.adobe_notification_" + userStore.getUser().userId.id
            prefs.edit { putBoolean(key, enabled) }
        }
    }

    override fun isAdobeNotificationEnabled(): Boolean {
        if (userStore.getUser().isNotEmpty()) {
            val key = "se.tv4.tv4play.shared_preferences.adobe_notification_" + userStore.getUser().userId.id
            return prefs.getBoolean(key, true)
        }
        // No user means false, even though a user with no saved value reads as true.
        return false
    }

    /**
     * Only sets the marker to true; nothing in this class clears it again.
     */
    override fun markAutoEnabledNotifications() {
        prefs.edit { putBoolean("se.tv4.tv4play.shared_preferences.hasAutoEnabledNotifications", true) }
    }
}
