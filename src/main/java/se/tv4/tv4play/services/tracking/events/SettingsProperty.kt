/*
 * Supplies user properties as key and string value pairs for settings, profile and app form
 * factor. The boolean settings are stored as "true" or "false" strings, computed once at
 * construction. AppNameProperty instead builds its value on each read.
 */
package se.tv4.tv4play.services.tracking.events

sealed class SettingsProperty : UserProperty {

    data class ProgramPushEnabled(val isEnabled: Boolean) : SettingsProperty() {
        private val stringValue = isEnabled.toString()

        override val key: String get() = "app_recommendations_push"
        override val value: String get() = stringValue
    }

    data class NewsPushEnabled(val isEnabled: Boolean) : SettingsProperty() {
        private val stringValue = isEnabled.toString()

        override val key: String get() = "app_news_push"
        override val value: String get() = stringValue
    }

    data class UserProfileId(override val value: String) : SettingsProperty() {
        override val key: String get() = "user_profile_id"
    }

    data class UserProfileType(val profileType: ProfileType) : SettingsProperty() {
        override val key: String = "user_profile_type"
        override val value: String = profileType.profileTypeName
    }

    data class AppNameProperty(val isAndroidTv: Boolean, val isTablet: Boolean) : SettingsProperty() {
        override val key: String = "app_name"
        override val value: String
            get() {
                // isAndroidTv is checked first, so a device flagged as both TV and tablet is
                // reported as mtv android tv. With neither flag set, the value is mtv android
                // phone.
                return "mtv android " + when {
                    isAndroidTv -> "tv"
                    isTablet -> "tablet"
                    else -> "phone"
                }
            }
    }
}
