/*
 * Fetches the profile settings with bounded retries and posts the active profile to liveState, or
 * posts null once a RemoteApiException ends the attempts.
 */
package se.tv4.tv4play.ui.tv.mylist

import kotlinx.coroutines.delay
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.isRetryable
import timber.log.Timber

internal suspend fun MyListViewModel.fetchActiveProfile() {
    var retryCount = 0
    val retryStrategy = ExponentialBackoffStrategy(100L, 1000L, 2)

    // Only RemoteApiException is caught here; other exception types, including the cancellation
    // that delay can throw, propagate to the caller.
    try {
        while (true) {
            val activeProfile = try {
                userApi.fetchProfileSettings()
            } catch (exception: Exception) {
                // If getMaxAttempts returned 3, failures at counts 0, 1 and 2 would each wait, and
                // a fourth failure would be rethrown.
                if (retryCount >= retryStrategy.getMaxAttempts() || !isRetryable(exception)) {
                    throw exception
                }
                Timber.d(exception, "Failed retry $retryCount")

                // Each wait comes from getDelay using the count before it is incremented.
                delay(retryStrategy.getDelay(retryCount))
                retryCount++
                continue
            }
            liveState.postValue(activeProfile.active)
            break
        }
    } catch (exception: RemoteApiException) {
        // Retries exhausted or not possible: no active profile
        liveState.postValue(null)
    }
}
