/*
 * Notification preferences: news and Adobe flags, each set and read through its own pair of
 * methods, and a marker recording that notifications were auto-enabled.
 */
package se.tv4.tv4play.api.storage

interface NotificationStore {
    fun setNewsNotificationsEnabled(enabled: Boolean)

    fun isNewsNotificationsEnabled(): Boolean

    fun hasAutoEnabledNotifications(): Boolean

    fun markAutoEnabledNotifications()

    fun setAdobeNotificationEnabled(enabled: Boolean)

    fun isAdobeNotificationEnabled(): Boolean
}
