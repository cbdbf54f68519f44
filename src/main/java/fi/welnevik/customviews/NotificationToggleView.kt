/*
 * Shows one switch for the "news24" editorial notification topic. initialize() chooses one of
 * three modes from the first user value. If notifications are not enabled, the switch opens a
 * permission dialog. If the user is logged out, the switch waits for login and then subscribes. If
 * the user is logged in, the switch reflects and edits the current subscription. The root view
 * stays invisible until a mode has been wired, and all view updates from Rx callbacks are observed
 * on the main thread. initialize() must be called with the hosting fragment before the switch does
 * anything.
 */
package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.EditorialNotification
import common.ErrorReporter
import common.LoginRepository
import common.UserRepository
import config.AppConfig
import databinding.NotificationToggleBinding
import dialogs.NotificationPermissionDialog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class NotificationToggleView(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet)
{
    /**
     * The binding is inflated and attached to this layout. Its root's visibility is what hides or
     * shows the whole toggle.
     */
    private val binding = NotificationToggleBinding.inflate(LayoutInflater.from(context), this, true)



    /**
     * Login mode: the switch starts unchecked, and toggling it starts a login wait and then a
     * subscription.
     */
    private fun setupLoginToggle(toggleBinding: NotificationToggleBinding, fragment: Fragment)
    {
        // Ask for login
        toggleBinding.contentNotificationSwitch.setSilentChecked(false)
        // The listener ignores isChecked, so any change starts the flow. Nothing happens when the
        // fragment has no activity.
        toggleBinding.contentNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            
            fragment.activity?.let{

                // Wait for login
                LoginRepository.waitForLogin(it).take(1)
                        .filter{ it != null && it.isLoggedIn}

                        .flatMap {

                            // Disable UI
                            val contentNotificationSwitch = toggleBinding.contentNotificationSwitch
                            // Once a logged-in value passes the filter, the switch shows checked
                            // and is locked while the delay and requests run.
                            contentNotificationSwitch.setSilentChecked(true)
                            contentNotificationSwitch.isEnabled = false

                            // Wait five seconds before checking subscriptions
                            Observable.timer(5, TimeUnit.SECONDS)

                                    // Download all notification subscriptions
                                    .flatMap {

                                        // The full subscription list is fetched only after the
                                        // five-second timer fires.
                                        ApiWrapper.fetchEditorialNotifications()
                                    }

                                    // Subscribe to news24 unless already subscribed
                                    .flatMap {

                                        val news24Notification =
                                                findNews24Notification(it)
                                        Log.d("NotificationToggleView",
                                                "User already subscribed: "
                                                + news24Notification?.subscribed)

                                        // An existing subscribed entry emits Unit, so onNext still
                                        // runs without a request. A missing entry (null) or an
                                        // unsubscribed entry leads to a subscribe call.
                                        if (news24Notification != null
                                                && news24Notification.subscribed)
                                        {
                                            // Already subscribed,
                                            // no need to make HTTP request
                                            Observable.just(Unit)
                                        }
                                        else
                                        {
                                            // Not subscribed yet, subscribe
                                            ApiWrapper.addSubscriptionForUser("news24")
                                        }
                                    }
                        }

                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe({

                            // On success, setupSubscriptionSwitch() replaces this login listener
                            // with the add/delete listener, so later toggles go straight to the
                            // API.
                            val contentNotificationSwitch = toggleBinding.contentNotificationSwitch
                            contentNotificationSwitch.setSilentChecked(true)
                            contentNotificationSwitch.isEnabled = true

                            setupSubscriptionSwitch() // Update UI
                            Log.d("NotificationToggleView",
                                "User login completed")
                        },
                        {

                            // A failure in the login wait, the fetch or the subscribe call lands
                            // here and resets the switch to unchecked.
                            toggleBinding.contentNotificationSwitch.setSilentChecked(false)

                            Log.d("NotificationToggleView", "Failed to set push because not logged in", it)
                        },
                        {

                            // The completion callback runs after success, and also when the filter
                            // dropped a not-logged-in value so no onNext came.
                            toggleBinding.contentNotificationSwitch.isEnabled = true
                        })
            }

        }
        // The toggle is shown only after its listener is in place.
        toggleBinding.root.visibility = View.VISIBLE
    }

    /**
     * If user hasn't given notification permission to chosen application,
     * ask it now (dialog workflow is handled by NotificationPermissionDialog)
     */
    private fun setupPermissionToggle(toggleBinding: NotificationToggleBinding, fragment: Fragment)
    {
        // Permission mode: every toggle opens the dialog and then unchecks the switch again, so it
        // never stays checked in this mode.
        toggleBinding.contentNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->

            // Show notification permission dialog
            val fragmentManager = fragment.parentFragmentManager
            // The dialog is shown through the fragment's parent fragment manager under the tag
            // "notifications".
            val dialog = NotificationPermissionDialog.newInstance()
            dialog.show(fragmentManager, "notifications")
            toggleBinding.contentNotificationSwitch.setSilentChecked(false)
        }
        toggleBinding.root.visibility = View.VISIBLE
    }

    /**
     * Logged-in mode: fetches all subscriptions and maps them to the news24 entry, or null if
     * there is none.
     */
    private fun loadNotificationState()
    {
        ApiWrapper.fetchEditorialNotifications()
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val news24Notification =
                            findNews24Notification(it)
                    news24Notification
                }
                .subscribe({


                    // With no news24 entry the switch keeps its current state, but it is still
                    // wired and shown.
                    if(it != null)
                    {
                        // Reflect current subscription state
                        val contentNotificationSwitch = binding.contentNotificationSwitch
                        contentNotificationSwitch.setSilentChecked(it.subscribed)
                    }

                    setupSubscriptionSwitch()
                    binding.root.visibility = View.VISIBLE
                },
                {
                    // On a fetch error the view stays invisible, because visibility is set only in
                    // the success branch.
                    Log.e("NotificationToggleView", "Push notification handle error", it)
                    ErrorReporter.report(it)
                })
    }

    private fun findNews24Notification(allNotifications:
                                       List<EditorialNotification?>): EditorialNotification?
    {
        // The match skips null entries and ignores case, and the first match wins. For example,
        // given ["News24", "news24"], the first entry is returned.
        return allNotifications.firstOrNull { it != null && "news24".equals(
                it.topicName, true) }
    }

    /**
     * Reached from login success and from loadNotificationState(). Each call replaces any earlier
     * checked-change listener.
     */
    private fun setupSubscriptionSwitch()
    {
        // Normal state - user can control their subscription
        val contentNotificationSwitch = binding.contentNotificationSwitch
        contentNotificationSwitch.isEnabled = true

        contentNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->

            // Disable
            contentNotificationSwitch.isEnabled = false

            // Checked subscribes, unchecked unsubscribes
            val changeObservable = if(isChecked)
            {
                // The new checked state picks the call: true adds the news24 subscription, false
                // deletes it.
                ApiWrapper.addSubscriptionForUser("news24")
            }
            else
            {
                ApiWrapper.deleteSubscriptionForUser("news24")
            }

            changeObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        Log.d("NotificationToggleView",
                                "News editorial subscription change successful")
                    },
                    {

                        // On error the switch reverts to its state before the tap and becomes
                        // usable again. The success path is re-enabled by the completion callback
                        // instead.
                        Log.e("NotificationToggleView", "Notification switch change error", it)

                        // Release UI hold
                        contentNotificationSwitch.setSilentChecked(!isChecked)
                        contentNotificationSwitch.isEnabled = true
                    },
                    {

                        // Release UI hold
                        contentNotificationSwitch.isEnabled = true
                    })
        }
    }

    /**
     * Set up the toggle according to notification permission and login state
     */
    fun initialize(fragment: Fragment)
    {
        Log.d("NotificationToggleView", "Initialise")
        // The view is hidden until one of the three setup paths shows it.
        binding.root.visibility = View.INVISIBLE

        // Refuse to initialize if feature is disabled
        if(!AppConfig.get().features.news24PushNotificationsSettingEnabled)
        {
            // With the feature disabled the view stays invisible and no listener is set.
            return
        }

        // Only the first user emission is used, so later login changes do not re-run this choice.
        UserRepository.observeUser()

                // If user info arrives - count it as initialisation
                .take(1)


                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Setup is skipped when no context is available.
                            val context = this.context ?: return@subscribe

                            // Permission is checked before login, so a logged-in user without
                            // notification permission still gets permission mode.
                            if(!NotificationManagerCompat.from(context).areNotificationsEnabled()){
                                setupPermissionToggle(binding, fragment)
                            }
                            else if(it != null && it.isLoggedIn)
                            {
                                loadNotificationState()
                            }
                            else
                            {
                                setupLoginToggle(binding, fragment)
                            }

                        },
                        {
                            Log.e("NotificationToggleView", "Notification toggle init error", it)
                            // On an initialisation error the view remains invisible.
                            ErrorReporter.report(it)
                        })
    }

    companion object {

    }
}
