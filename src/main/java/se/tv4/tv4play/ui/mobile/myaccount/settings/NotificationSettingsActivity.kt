/*
 * Shows a screen for turning news and program notifications on or off. onCreate builds the toolbar
 * and connects the switches so that every toggle is written straight to
 * NotificationSettingsService. onResume reads the service and the stored user again on every
 * return, so the screen picks up changes made in the system settings. It shows either the info row
 * or the switches, depending on whether notifications are allowed, and shows the program switch
 * only to a logged-in user.
 */
package se.tv4.tv4play.ui.mobile.myaccount.settings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.transition.TransitionManager
import fi.welnevik.R
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.notification.NotificationSettingsService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.toolbar.setupActionBar
import se.tv4.tv4play.ui.common.widgets.view.setupToolbarLogo
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4playtab.databinding.ActivityNotificationSettingsBinding

class NotificationSettingsActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private lateinit var binding: ActivityNotificationSettingsBinding

    private val userStore by inject<UserStore>()
    private val notificationSettings by inject<NotificationSettingsService>()
    private val trackingManager by inject<TrackingManager>()
    internal val notificationSettingsLazy = inject<NotificationSettingsService>()
    internal val trackingManagerLazy = inject<TrackingManager>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationSettingsBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.layoutToolbar.run {
            setSupportActionBar(toolbar)
            supportActionBar?.setupActionBar()
            setupToolbarLogo(toolbarLogo)
            toolbarTitle.setTextOrHide(getString(R.string.my_account__notifications_tab))
        }

        // Opens the system notification page for this app, where the user can allow notifications
        // that are currently blocked.
        binding.layoutNotificationInfo.setOnClickListener {
            startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            )
        }

        // Setting isChecked in onResume fires this listener when the value changes, which writes
        // the value just read back to the service.
        binding.switchNewsNotifications.setOnCheckedChangeListener { _, isChecked ->
            notificationSettings.setNewsNotificationsEnabled(isChecked)
        }

        binding.switchProgramNotifications.setOnCheckedChangeListener { _, isChecked ->
            notificationSettings.setProgramNotificationsEnabled(isChecked)
        }
    }

    override fun onResume() {
        super.onResume()
        // These values are read here rather than in onCreate so that they are current each time
        // the screen comes back into view.
        val isUserLoggedIn = userStore.getUser().isNotEmpty()
        val isNotificationsAllowed = notificationSettings.areNotificationsAllowed()
        val isNewsNotificationsEnabled = notificationSettings.isNewsNotificationsEnabled()
        val isProgramNotificationsEnabled = notificationSettings.isProgramNotificationsEnabled()

        // Animates the visibility changes below instead of letting the rows jump.
        TransitionManager.beginDelayedTransition(binding.root, null)
        // The info row and the switch group are mutually exclusive, and exactly one of them is
        // visible.
        binding.layoutNotificationInfo.setVisibility(
            if (isNotificationsAllowed) View.GONE else View.VISIBLE
        )
        binding.layoutNotificationSwitches.setVisibility(
            if (isNotificationsAllowed) View.VISIBLE else View.GONE
        )

        binding.switchNewsNotifications.isChecked = isNewsNotificationsEnabled

        // The program switch is set even when hidden, so it is already correct if the user logs in
        // later.
        with(binding.switchProgramNotifications) {
            isChecked = isProgramNotificationsEnabled
            setVisibility(
                if (isUserLoggedIn) View.VISIBLE else View.GONE
            )
        }
    }
}
