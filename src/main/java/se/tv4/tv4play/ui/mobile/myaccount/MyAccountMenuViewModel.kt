/*
 * Holds the account menu's state: the user, the request for the active profile, and the selected
 * tab, which starts at R.id.radio_my_list. fetchUserSettings cancels any running fetch and starts
 * a new one. For an empty user it stores the user and clears the profile request. Otherwise it
 * publishes Loading, calls the API with retries, and ends with Success or Failure.
 * RadioCheckedListener writes selectedTabId into the same state.
 */
package se.tv4.tv4play.ui.mobile.myaccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fi.welnevik.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.RetryStrategy
import se.tv4.tv4play.services.util.isRetryable
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

class MyAccountMenuViewModel(
    internal val userStore: UserStore,
    private val userApi: UserApi
) : ViewModel() {
    data class MyAccountState(
        val user: User,
        val activeProfileRequest: RequestState<*>?,
        val selectedTabId: Int
    ) {
        /**
         * Non-null only while the request is a Success; Loading, Failure and null all give null.
         */
        val activeProfile = (activeProfileRequest as? RequestState.Success<*>)?.data as UserProfile?
    }

    private var job: Job? = null

    val mutableState = MutableLiveState(MyAccountState(userStore.getUser(), null, R.id.radio_my_list))
    val state = mutableState

    fun fetchUserSettings() {
        job?.cancel()
        job = viewModelScope.launch {
            val user = userStore.getUser()
            // An empty user skips the network call, and any earlier profile request result is
            // cleared.
            if (!user.isNotEmpty())
                mutableState.value = mutableState.value.copy(user = user, activeProfileRequest = null)
            else
                fetchActiveProfile(user)
        }.also { launched ->
            launched.invokeOnCompletion {
                // Clears the field only if it still points to this job, so an older cancelled job
                // finishing late cannot erase a newer one.
                if (job === launched) job = null
            }
        }
    }

    private suspend fun fetchActiveProfile(user: User) {
        try {
            mutableState.value = mutableState.value.copy(
                user = user,
                activeProfileRequest = RequestState.Loading<UserProfile>()
            )
            val strategy: RetryStrategy = ExponentialBackoffStrategy(100L, 1000L, 2)
            var attempt = 0
            // Retry retryable failures with backoff until the strategy's limit is reached
            while (true) {
                try {
                    val activeProfile = userApi.fetchProfileSettings().active
                    mutableState.value = mutableState.value.copy(activeProfileRequest = RequestState.Success(activeProfile))
                    return
                } catch (e: Exception) {
                    // attempt counts retries, so the call can run getMaxAttempts() + 1 times. For
                    // example, with 2 it runs at attempts 0, 1 and 2, and the third failure is
                    // rethrown.
                    if (attempt >= strategy.getMaxAttempts() || !isRetryable(e)) throw e
                    Timber.d(e, "Failed retry $attempt")
                    delay(strategy.getDelay(attempt))
                    attempt++
                }
            }
        } catch (cancelled: CancellationException) {
            // Rethrown rather than stored, so a cancelled fetch never publishes a Failure.
            throw cancelled
        } catch (rethrow: Exception) {
            // Covers non-retryable errors and the last failed retry alike.
            mutableState.value = mutableState.value.copy(activeProfileRequest = RequestState.Failure<UserProfile>(null, rethrow))
        }
    }
}
