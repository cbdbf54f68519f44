/*
 * Logs a user out by ending any Cast session, asking the server to end the stored access token,
 * and then clearing local state through ClearUserAction. onLoggedOut is reached on both the
 * success path and the RemoteApiException path, so the tracked event, the cleanup and the
 * published LogoutEvent follow the server attempt either way.
 */
package se.tv4.tv4play.services.account.impl

import com.google.android.gms.cast.framework.CastContext
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.util.EventBus
import timber.log.Timber

public class LogoutActionImpl(
    private val authApi: AuthApi,
    private val trackingManager: TrackingManager,
    private val clearUserAction: ClearUserAction,
    private val eventBus: EventBus,
    private val userStore: UserStore,
) : LogoutAction {
    override suspend fun logout(pageName: String) {
        try {
            // End any active Cast session before logging out
            CastContext.getSharedInstance()?.sessionManager?.endCurrentSession(true)
            // An empty access token skips the server call but still falls through to the local
            // logout.
            userStore.getUser().session.accessToken
                .takeIf(String::isNotEmpty)
                ?.let { authApi.logout(it) }
            onLoggedOut(pageName)
        } catch (e: RemoteApiException) {
            Timber.d(e, "Failed to log out user")
            onLoggedOut(pageName)
        }
    }

    // Local logout runs whether or not the server call succeeded
    private fun onLoggedOut(pageName: String) {
        trackingManager.trackAccountEvent(AccountEvent.LogoutEvent(pageName))
        clearUserAction.clear()
        eventBus.publish(AccountServiceEvent.LogoutEvent)
    }
}
