/*
 * Fetches the current user's package from the user API, retrying failed calls on a constant
 * backoff. It returns null when no user is stored or when a RemoteApiException ends the attempts.
 * Callers must be in a coroutine because both the API call and the backoff delay suspend.
 */
package se.tv4.tv4play.ui.mobile.myaccount.settings

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.UserPackage
import se.tv4.tv4play.services.util.ConstantBackoffStrategy
import se.tv4.tv4play.services.util.RetryStrategy
import se.tv4.tv4play.services.util.isRetryable
import timber.log.Timber

class AccountSettingsViewModel(
    private val userStore: UserStore,
    private val userApi: UserApi
) : ViewModel() {
    suspend fun fetchUserPackage(): UserPackage? {
        // If the stored user is empty, no request is made.
        if (!userStore.getUser().isNotEmpty()) return null

        try {
            // With a limit of N from getMaxAttempts(), the counter starts at 0 and the loop throws
            // once it reaches N, so fetchPackage runs at most N+1 times.
            val strategy: RetryStrategy = ConstantBackoffStrategy(2, 200L)
            var attempt = 0
            // Retry retryable failures until the strategy's limit is reached
            while (true) {
                try {
                    return userApi.fetchPackage()
                } catch (exception: Exception) {
                    if (attempt >= strategy.getMaxAttempts() || !isRetryable(exception)) {
                        throw exception
                    }
                    Timber.d(exception, "Failed retry $attempt")
                    delay(strategy.getDelay(attempt))
                    attempt++
                }
            }
        } catch (exception: RemoteApiException) {
            Timber.d(exception, "Failed to fetch user package")
            return null
        }
    }

    companion object
}
