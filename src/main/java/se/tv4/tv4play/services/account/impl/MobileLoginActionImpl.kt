/*
 * Logs in with an existing access and refresh token pair and retries the server call a bounded
 * number of times. On success the returned user is stored through SetUserAction, a success is
 * tracked, AuthenticateSuccessfulEvent is published and true is returned. Once the last attempt
 * fails, a failure is tracked and false is returned.
 */
package se.tv4.tv4play.services.account.impl

import kotlinx.coroutines.delay
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.MobileLoginAction
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.util.EventBus
import timber.log.Timber

public class MobileLoginActionImpl(
    private val authApi: AuthApi,
    private val setUserAction: SetUserAction,
    private val eventBus: EventBus,
    private val trackingManager: TrackingManager,
) : MobileLoginAction {
    override suspend fun loginFromToken(
        accessToken: String,
        refreshToken: String,
        maxAttempts: Int,
        retryDelay: Long,
    ): Boolean {
        var attempts = 0
        while (true) {
            // Only RemoteApiException triggers a retry; other exceptions propagate to the caller.
            try {
                val user = authApi.loginFromToken(accessToken, refreshToken)
                setUserAction.setUser(user)
                trackingManager.trackAccountEvent(
                    AccountEvent.LoginSuccessEvent(method = AccountEvent.LoginMethod.EMAIL),
                )
                eventBus.publish(AccountServiceEvent.AuthenticateSuccessfulEvent(user))
                return true
            } catch (e: RemoteApiException) {
                // attempts is compared before it is incremented, so the call runs maxAttempts + 1
                // times: with maxAttempts = 2, failures at 0 and 1 retry and the third failure
                // gives up, while 0 means one try.
                if (attempts++ < maxAttempts) {
                    Timber.d(e, "Failed to login. Retry in $retryDelay ms")
                    delay(retryDelay)
                } else {
                    Timber.w(e, "Failed to login")
                    trackingManager.trackAccountEvent(
                        AccountEvent.LoginFailureEvent(method = AccountEvent.LoginMethod.EMAIL, message = e.message),
                    )
                    return false
                }
            }
        }
    }
}
