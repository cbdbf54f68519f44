package se.tv4.tv4play.ui.mobile.myaccount.settings

import se.tv4.tv4play.services.notification.NotificationSettingsService

/** Turns pushes about news on or off. */
internal fun NotificationSettingsService.setNewsPushEnabled(isEnabled: Boolean) = setNewsNotificationsEnabled(isEnabled)

/** Turns pushes about followed programs on or off. */
internal fun NotificationSettingsService.setProgramPushEnabled(isEnabled: Boolean) = setProgramNotificationsEnabled(isEnabled)
