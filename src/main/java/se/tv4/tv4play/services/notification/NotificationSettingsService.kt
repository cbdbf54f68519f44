package se.tv4.tv4play.services.notification

/**
 * The user's push notification choices (news, recommendations) and their sync with the push
 * service.
 */
interface NotificationSettingsService {
    fun setRecommendationsEnabled(isEnabled: Boolean)

    fun setNewsEnabled(isEnabled: Boolean)

    fun isRecommendationsEnabled(): Boolean

    fun isNewsEnabled(): Boolean

    /** Names the push service's contact after the signed-in user (or none) and syncs the tags. */
    fun syncNotificationSettings()

    fun enablePushNotifications()

    fun systemNotificationsEnabled(): Boolean
}
