/*
 * Runs a device activation login: initActivation requests a user code and device code with
 * exponential-backoff retries and stores the outcome in activationState. Three LiveData streams
 * derive from that state through switchMap, so each new state value replaces the previous derived
 * source. One stream exposes the codes, one encodes them as a QR bitmap, and one polls until
 * activation is finished, then logs in, stores the user and publishes an authentication event.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import clock.MillisSinceBootProvider
import com.google.zxing.WriterException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.activation.ActivationService
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.FinishActivationResult
import se.tv4.tv4play.domain.model.account.InitActivationResult
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.util.ConstantBackoffStrategy
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.ResourceState
import se.tv4.tv4play.services.util.isRetryable
import se.tv4.tv4play.ui.common.util.QrCodeFactory
import timber.log.Timber

class ActivationViewModel(
    private val activationService: ActivationService,
    private val authApi: AuthApi,
    private val setUserAction: SetUserAction,
    private val eventBus: EventBus,
    private val provideMillisSinceBoot: MillisSinceBootProvider
) : ViewModel() {
    /**
     * Fixed literal sent as the device identifier to both the init and finish calls.
     */
    private val deviceUUID = "android_id"
    /**
     * Single source for all three derived streams; only initActivation writes it.
     */
    val activationState = MutableLiveData<RequestState<InitActivationResult>>()
    /**
     * Held so that a repeated initActivation cancels the request still in flight before starting
     * another.
     */
    private var activationJob: Job? = null

    /**
     * Maps each RequestState case to the matching ResourceState case one to one.
     */
    val userCodeState = activationState.switchMap { state ->
        liveData<ResourceState<InitActivationResult>> {
            when (state) {
                is RequestState.Loading -> emit(ResourceState.Loading())
                is RequestState.Success -> emit(ResourceState.Ready(state.data))
                is RequestState.Failure -> emit(ResourceState.Error(state.message, state.error))
            }
        }
    }

    val qrCodeState = activationState.switchMap { state ->
        liveData<ResourceState<Bitmap>> {
            when (state) {
                is RequestState.Loading -> emit(ResourceState.Loading())
                is RequestState.Success -> {
                    // A WriterException from encoding becomes an Error state instead of escaping
                    // the builder.
                    try {
                        emit(ResourceState.Loading())
                        // The URL and code are joined into one query string, so a URL ending in
                        // /activate and code ABCD encode as .../activate?code=ABCD.
                        val bitmap = QrCodeFactory.generateQrCode(
                            "${state.data.verificationUrl}?code=${state.data.userCode}",
                            QrCodeFactory.DEFAULT_CONFIGURATION
                        )
                        emit(ResourceState.Ready(bitmap))
                    } catch (e: WriterException) {
                        // Passes the exception's cause, not the exception itself, as the error.
                        emit(ResourceState.Error(e.message, e.cause))
                    }
                }
                is RequestState.Failure -> emit(ResourceState.Error(state.message, state.error))
            }
        }
    }

    val loginState = activationState.switchMap { state ->
        liveData<RequestState<User>> {
            // Loading and Failure states emit nothing here, so polling starts only once codes
            // exist.
            if (state is RequestState.Success) {
                emit(RequestState.Loading())
                try {
                    // Elapsed time comes from a boot-relative clock, so the limit counts the waits
                    // and retries as well as the requests.
                    val startTime = provideMillisSinceBoot.invoke()
                    // A null result means the activation has not been completed yet
                    var finishActivationResult: FinishActivationResult? = null
                    while (finishActivationResult == null) {
                        val elapsed = provideMillisSinceBoot.invoke() - startTime
                        // The check runs before each wait, so a poll that starts just under the
                        // limit can still finish a few seconds after it.
                        if (elapsed > FINISH_ACTIVATION_TIMEOUT) {
                            throw RemoteApiException("Failed to finish activation after timeout $FINISH_ACTIVATION_TIMEOUT")
                        }
                        // Poll for token every 5 seconds
                        Timber.d("Polling for token in 5000 ms")
                        delay(5000)
                        val retryStrategy = ConstantBackoffStrategy(2, 1000)
                        var attempt = 0
                        while (true) {
                            try {
                                // A null result ends only this retry loop; the outer loop then
                                // waits another 5 seconds and asks again.
                                finishActivationResult = activationService.finishActivation(
                                    state.data.userCode,
                                    state.data.deviceCode,
                                    deviceUUID
                                )
                                break
                            } catch (e: Exception) {
                                // The first failure has attempt 0; the error is rethrown once
                                // attempt reaches the strategy's maximum or at once if it is not
                                // retryable.
                                if (attempt >= retryStrategy.getMaxAttempts() || !e.isRetryable()) {
                                    throw e
                                }
                                Timber.e(e, "Failed retry $attempt")
                                delay(retryStrategy.getDelay(attempt))
                                attempt++
                            }
                        }
                    }
                    // Reached only with a non-null result, because the outer loop exits only then.
                    val user = loginFromToken(finishActivationResult.accessToken, finishActivationResult.refreshToken)
                    emit(RequestState.Success(user))
                } catch (e: RemoteApiException) {
                    Timber.e(e, "Failed to finish activation")
                    emit(RequestState.Failure(e.message, e.cause))
                }
            }
        }
    }

    fun initActivation() {
        // An existing code is kept, so calls after success do nothing, while Loading or Failure
        // starts a new request.
        if (activationState.value is RequestState.Success) {
            return
        }

        activationJob?.cancel()
        activationJob = viewModelScope.launch {
            // Set before the first request so the derived streams show loading through all
            // retries.
            activationState.value = RequestState.Loading()
            try {
                val retryStrategy = ExponentialBackoffStrategy(200, 10000, 10)
                var attempt = 0
                var response: InitActivationResult

                while (true) {
                    try {
                        response = activationService.initActivation(deviceUUID)
                        break
                    } catch (e: Exception) {
                        if (attempt >= retryStrategy.getMaxAttempts() || !e.isRetryable()) {
                            throw e
                        }
                        Timber.e(e, "Failed retry $attempt")
                        delay(retryStrategy.getDelay(attempt))
                        attempt++
                    }
                }
                activationState.value = RequestState.Success(response)
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to init activation")
                // Stores the exception itself as the error, unlike loginState, which stores its
                // cause.
                activationState.value = RequestState.Failure(e.message, e)
            }
        }
    }

    /**
     * Stores the user before publishing the event, so subscribers run after the user is set.
     */
    private suspend fun loginFromToken(accessToken: String, refreshToken: String): User {
        val user = authApi.loginFromToken(accessToken, refreshToken)
        setUserAction.setUser(user)
        eventBus.publish(AccountServiceEvent.AuthenticateSuccessfulEvent(user))
        return user
    }

    companion object {
        /**
         * 1000 ms × 60 × 15 = 900000 ms, fifteen minutes of polling.
         */
        private const val FINISH_ACTIVATION_TIMEOUT = 1000L * 60 * 15
    }
}
