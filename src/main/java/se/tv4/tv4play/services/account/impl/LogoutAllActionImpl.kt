/*
 * Logs the user out on all devices by ending any Cast session, calling logoutAll with the stored
 * access token, and then clearing local state through ClearUserAction. As in single logout, both
 * the success path and the RemoteApiException path reach onLoggedOut.
 */
package se.tv4.tv4play.services.account.impl

import com.google.android.gms.cast.framework.CastContext
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.util.EventBus
import timber.log.Timber

public class LogoutAllActionImpl(
    private val authApi: AuthApi,
    private val trackingManager: TrackingManager,
    private val clearUserAction: ClearUserAction,
    private val eventBus: EventBus,
    private val userStore: UserStore,
) : LogoutAllAction {
    override suspend fun logoutAll(pageName: String) {
        try {
            // End any active Cast session before logging out
            CastContext.getSharedInstance()?.sessionManager?.endCurrentSession(true)
            // An empty access token skips the server call, but local logout still happens.
            userStore.getUser().session.accessToken
                .takeIf(String::isNotEmpty)
                ?.let { authApi.logoutAll(it) }
            onLoggedOut(pageName)
        } catch (e: RemoteApiException) {
            Timber.d(e, "Failed to log out all devices")
            onLoggedOut(pageName)
        }
    }

    // Local logout runs whether or not the server call succeeded
    private fun onLoggedOut(pageName: String) {
        trackingManager.trackAccountEvent(AccountEvent.LogoutAllEvent(pageName))
        clearUserAction.clear()
        // This publishes the same LogoutEvent as single logout, so subscribers see no difference;
        // only the tracked event is LogoutAllEvent.
        eventBus.publish(AccountServiceEvent.LogoutEvent)
    }
}
