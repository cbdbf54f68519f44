/*
 * Loads the landing-page trailer into the view model's state, moving it from Loading to Success or
 * Failure. A failed call is retried after the strategy's delay while the error is retryable and
 * the attempt limit is not reached.
 */
package se.tv4.tv4play.ui.tv.login.fragments.landing

import kotlinx.coroutines.delay
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.util.ConstantBackoffStrategy
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.isRetryable
import timber.log.Timber

internal class LoginLandingTrailerLoader(
  val model: LoginLandingViewModel,
  val trailerApi: LandingPageTrailerApi,
) {
  suspend fun run() {
  try {
    model.state.value = RequestState.Loading()

    val backoffStrategy = ConstantBackoffStrategy(2, 200)

    // Do retry
    var attempt = 0
    while (true) {
      try {
        val trailer = trailerApi.getLandingPageTrailer()
        model.state.value = RequestState.Success(trailer)
        return
      } catch (e: Exception) {
        // Attempt starts at 0 and grows after each retry. Once it reaches getMaxAttempts(), or the
        // error is not retryable, the error leaves the loop.
        if (attempt >= backoffStrategy.getMaxAttempts() || !e.isRetryable()) throw e
        Timber.w(e, "Failed retry $attempt")
        delay(backoffStrategy.getDelay(attempt))
        attempt++
      }
    }
  } catch (
    e: RemoteApiException,
  ) {
    // Only RemoteApiException becomes a Failure state; any other rethrown exception propagates out
    // of run(). Failure is posted, while Loading and Success are assigned directly.
    model.state.postValue(RequestState.Failure(e.message, e.cause))
  }
  }

}
