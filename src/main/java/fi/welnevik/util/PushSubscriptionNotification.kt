/*
 * Decides when to show the push-subscription reminder dialog, and offers a prompt to subscribe to
 * favorites. observeReminderPrompt waits for a logged-in user and lets PushSubscriptionMigration
 * finish. It then checks whether the user has any push subscriptions and, on the main thread,
 * passes that to showReminderIfNeeded. That method throttles the dialog using the last show time
 * kept in default shared preferences.
 */
package fi.welnevik.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.Log
import androidx.fragment.app.FragmentManager
import fi.welnevik.Application
import fi.welnevik.R
import fi.welnevik.ServiceMessageFetcher
import fi.welnevik.api.ApiWrapper
import fi.welnevik.dialogs.NotificationCenterDialogFragment
import common.UserRepository
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object PushSubscriptionNotification {

    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
    }

    private fun getLastShowTime() : Long {
        return preferences.getLong("push_reminder_last_show_time", 0)
    }

    private fun setLastShowTime(time: Long) {
        preferences.edit().putLong("push_reminder_last_show_time", time).apply()
    }

    private fun loadAndShowReminder(fragmentManager: FragmentManager) {
        // Fetch errors become an empty list, so the reminder dialog is still shown, only without
        // service messages.
        ServiceMessageFetcher.getMessagesByType(null).onErrorReturn { emptyList() }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            val fragment = NotificationCenterDialogFragment.newInstance(it, NotificationCenterDialogFragment.Mode.SHOW_PUSH_SUBSCRIPTION_REMINDER)
            fragment.show(fragmentManager, "notification_center")
        }, {
            Log.e("PushSubscNotif", "Push reminder show error", it)
        })
    }

    private fun addContentNotification(userId: Long) {
        // Success needs no action, and failures are only logged.
        ApiWrapper.setFavoriteForUser(userId, true).subscribe({

        }, {
            Log.e("PushSubscNotif", "Failed to add content notification", it)
        })
    }

    fun observeReminderPrompt(fragmentManager: FragmentManager) : Observable<Any> {
        // Each logged-in emission waits 1500 ms. switchMap then cancels the pending migration and
        // fetch of an earlier user when a newer user arrives.
        return UserRepository.observeUser().filter { it?.isLoggedIn() == true }.delay(1500, TimeUnit.MILLISECONDS).switchMap { user ->
                PushSubscriptionMigration.migrate(user).map { user.userId }
            }.switchMap { userId ->
                ApiWrapper.fetchPushSubscriptions().map {
                    // Pairs the user id with whether the fetched list holds at least one
                    // subscription.
                    Pair(userId, it.any())
                }.doOnError {
                    // Fetch failures are logged and then dropped, so the outer stream keeps
                    // running for later users.
                    Log.e("PushSubscNotif", "Failed to fetch push subscriptions", it)
                }.onErrorResumeNext(Observable.empty())
            }.observeOn(AndroidSchedulers.mainThread()).doOnNext {
                val userId = it.first
                val anyPushSubscriptions = it.second
                showReminderIfNeeded(fragmentManager, userId, anyPushSubscriptions)
            }.map {
                Unit
            }
    }

    private fun showReminderIfNeeded(fragmentManager: FragmentManager, userId: Long, anyPushSubscriptions: Boolean) {
        val lastShowTime = getLastShowTime()

        // Example: if the prompt was last shown 200 days ago, it is skipped with subscriptions
        // (200 < 360) but shown without them (200 >= 180).
        val promptInterval = if (anyPushSubscriptions) {
            // show prompt once a year if there are push subscriptions already
            DateUtils.DAY_IN_MILLIS * 30 * 12
        } else {
            // show prompt twice a year if there are no push subscriptions
            DateUtils.DAY_IN_MILLIS * 30 * 6
        }

        val now = Date().time
        // A stored time of 0 means the prompt was never shown, so the first check always shows the
        // reminder.
        if (lastShowTime != 0L && now-lastShowTime < promptInterval) {
            Log.d("PushSubscNotif", "Push reminder not shown this time")
        } else {
            Log.d("PushSubscNotif", "Push reminder shown, any push subscriptions: $anyPushSubscriptions")
            // The time is saved before loading, so the interval restarts even if the dialog never
            // appears.
            setLastShowTime(now)
            loadAndShowReminder(fragmentManager)
        }
    }

    fun showSubscribePrompt(context: Context, userId: Long) {
        // The dialog is skipped when subscribing to favorites is already enabled. The negative
        // button only closes it, while the positive one sets the favorite flag for userId.
        if (PushSubscriptionRepository.isSubscribeToFavoritesEnabled()) {
            return
        }
        AppAlertDialogBuilder(context, R.style.Theme_Katsomo_Dialog).setTitle(R.string.prompt_subscribe_to_favorite_title).setMessage(R.string.prompt_subscribe_to_favorite_message).setPositiveButton(R.string.prompt_subscribe_to_favorite_yes) {
            d, _ -> addContentNotification(userId)
        }.setNegativeButton(R.string.prompt_subscribe_to_favorite_no) {
            _, _ ->
        }.show()
    }

}
