package se.tv4.tv4play.services.reno

import android.os.Binder
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import timber.log.Timber

/**
 * What a bound activity gets from [RenoService]: the service itself, whose channel hands out the
 * RENO notifications.
 */
class RenoServiceBinder(val renoService: RenoService) : Binder() {

    /**
     * For a player: while the activity is started, a change of the account (profiles, subscription,
     * or every session ended) closes it. Other notification types are logged and ignored.
     */
    suspend fun attachRenoService(activity: ComponentActivity) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            for (notification in renoService.notifications) {
                Timber.d("Received RENO event: ${notification.type}")
                when (notification.type) {
                    "PROFILES_CHANGED", "SUBSCRIPTION_CHANGED", "LOGOUT_ALL" -> activity.finish()
                }
            }
        }
    }
}
