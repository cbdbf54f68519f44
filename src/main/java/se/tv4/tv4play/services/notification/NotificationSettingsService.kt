package se.tv4.tv4play.services.notification

/**
 * The user's push notification choices (news, recommendations) and their sync with the push
 * service.
 */
interface NotificationSettingsService {
    fun setProgramNotificationsEnabled(isEnabled: Boolean)

    fun setNewsNotificationsEnabled(isEnabled: Boolean)

    fun isProgramNotificationsEnabled(): Boolean

    fun isNewsNotificationsEnabled(): Boolean

    /** Names the push service's contact after the signed-in user (or none) and syncs the tags. */
    fun syncNotificationSettings()

    /** Turns push notifications on the first time it is called; later calls do nothing. */
    fun autoEnableNotificationsOnce()

    fun areNotificationsAllowed(): Boolean
}
