/*
 * Holds the current user for the account screen and keeps it in step with sign-in changes: the
 * init block subscribes to the account event bus and reloads the user from the store whenever an
 * authentication success or logout event arrives, and onCleared disposes that subscription.
 * fetchUserPackage loads the user's package only when a user is present, retrying transient
 * non-API failures with a constant backoff. makeUpdateAccountQrCode renders the update-account URL
 * as a QR bitmap. logout and logoutAll run their actions inside viewModelScope, tracking the
 * running job in currentJob.
 */
package se.tv4.tv4play.ui.tv.myaccount.account

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.zxing.WriterException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.UserPackage
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.util.ConstantBackoffStrategy
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.RetryStrategy
import se.tv4.tv4play.services.util.isRetryable
import se.tv4.tv4play.ui.common.util.QrCodeFactory
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

class AccountInfoViewModel(
    internal val userStore: UserStore,
    private val logoutAction: LogoutAction,
    private val logoutAllAction: LogoutAllAction,
    private val userApi: UserApi,
    private val urlConfig: UrlConfig,
    accountEventBus: EventBus
) : ViewModel() {

    /**
     * Seeded synchronously from the store at construction; later changes arrive only through the
     * event subscription below.
     */
    internal val userState = MutableLiveState(userStore.getUser())
    val userStateView = userState

    private var currentJob: Job? = null
    private val accountEventSubscription: Disposable?

    init {
        // Delivery is moved to the main thread because the handler assigns userState.value
        // directly.
        accountEventSubscription = accountEventBus.events
            .filter { it is AccountServiceEvent.AuthenticateSuccessfulEvent || it is AccountServiceEvent.LogoutEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { cause ->
                    Timber.d(cause, "Failed to handle event")
                },
                onNext = {
                    userState.value = userStore.getUser()
                }
            )
    }

    override fun onCleared() {
        // Disposes only if still active, so a subscription already ended by an error or completion
        // is left alone.
        accountEventSubscription?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    suspend fun fetchUserPackage(): UserPackage? {
        val user = userStateView.value

        // An empty user returns null straight away without any API call.
        val doFetch = user.isNotEmpty()

        if (!doFetch) {
            return null
        }

        // Retries non-API failures that are retryable, with a constant backoff
        val strategy: RetryStrategy = ConstantBackoffStrategy(2, 200L)
        var attempt = 0
        while (true) {
            try {
                // The inner catch turns RemoteApiException into a logged null result, so API
                // errors are never retried; only other exceptions reach the outer catch.
                return try {
                    userApi.fetchPackage()
                } catch (rae: RemoteApiException) {
                    Timber.d(rae, "Failed to fetch user package")
                    null
                }
            } catch (e: Exception) {
                // A failure is rethrown once the attempt count reaches the strategy's maximum or
                // the error is not retryable. For example, with a maximum of 2, failures at
                // attempts 0 and 1 each wait 200 ms and retry, and a failure at attempt 2 is
                // thrown, giving at most three calls.
                if (attempt >= strategy.getMaxAttempts() || !isRetryable(e)) {
                    throw e
                }
                Timber.d(e, "Failed retry $attempt")
                delay(strategy.getDelay(attempt))
                attempt++
            }
        }
    }

    suspend fun makeUpdateAccountQrCode(): Bitmap? = try {
        QrCodeFactory.generateQrCode(urlConfig.updateAccountUrl(), QrCodeFactory.DEFAULT_CONFIGURATION)
    } catch (e: WriterException) {
        Timber.w(e, "Failed to generate faq qr code")
        null
    }

    fun logout() {
        // Launching again replaces the stored job reference without cancelling the earlier one.
        currentJob = viewModelScope.launch {
            logoutAction.logout("/my-account")

            // Cleared only after the action finishes normally; if the coroutine is cancelled
            // first, the reference stays set.
            currentJob = null
        }
    }

    fun logoutAll() {
        currentJob = viewModelScope.launch {
            logoutAllAction.logoutAll("/my-account")

            currentJob = null
        }
    }

    companion object
}
