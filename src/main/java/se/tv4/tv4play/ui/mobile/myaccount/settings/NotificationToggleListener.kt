/*
 * Handles a switch flip on the notification settings screen by saving the new state to the
 * activity's notification settings and reporting the same state to tracking, with the
 * constructor's integer choosing which of the two push categories is affected.
 */
package se.tv4.tv4play.ui.mobile.myaccount.settings

import android.widget.CompoundButton
import se.tv4.tv4play.services.tracking.events.SettingsProperty

// kind 0 toggles news pushes, any other value toggles program pushes
class NotificationToggleListener(
    private val activity: NotificationSettingsActivity,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    /**
     * isChecked is the switch's new position; it is passed on unchanged, so the stored setting and
     * the tracking property always get the same value.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.apply {
            when (kind) {
                0 -> {
                    notificationSettingsLazy.value.setNewsNotificationsEnabled(isChecked)
                    trackingManagerLazy.value.setSettingsProperty(
                        SettingsProperty.NewsPushEnabled(isChecked)
                    )
                }
                else -> {
                    notificationSettingsLazy.value.setProgramNotificationsEnabled(isChecked)
                    trackingManagerLazy.value.setSettingsProperty(
                        SettingsProperty.ProgramPushEnabled(isChecked)
                    )
                }
            }
        }
    }
}
