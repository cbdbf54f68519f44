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
import se.tv4.tv4play.services.account.AccountEvent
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
    private val userStore: UserStore,
    private val logoutAction: LogoutAction,
    private val logoutAllAction: LogoutAllAction,
    private val userApi: UserApi,
    private val urlConfig: UrlConfig,
    accountEventBus: EventBus
) : ViewModel() {

    /**
     * Seeded from the store so reads before any Login or Logout event still see the current user.
     */
    private val userState = MutableLiveState(userStore.get())
    val userStateView = userState

    private var currentJob: Job? = null
    private val accountEventSubscription: Disposable?

    init {
        // Only Login and Logout change what the store returns here, so other events are filtered
        // out. The state is updated on the main thread.
        accountEventSubscription = accountEventBus.events
            .filter { it is AccountEvent.Login || it is AccountEvent.Logout }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { cause ->
                    Timber.d(cause, "Failed to handle event")
                },
                onNext = {
                    userState.state = userStore.get()
                }
            )
    }

    override fun onCleared() {
        // Stops store reads and state updates once the ViewModel is cleared.
        accountEventSubscription?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    suspend fun fetchUserPackage(): UserPackage? {
        val user = userStateView.state

        // Logged-out users get null without any API call.
        val doFetch = user.isLoggedIn()

        if (!doFetch) {
            return null
        }

        // Retries non-API failures that are retryable, with a constant backoff
        val strategy: RetryStrategy = ConstantBackoffStrategy(2, 200L)
        var attempt = 0
        while (true) {
            try {
                // A RemoteApiException is logged and turned into null, so it is never retried.
                // Only other exceptions reach the retry check below.
                return try {
                    userApi.fetchUserPackage()
                } catch (rae: RemoteApiException) {
                    Timber.d(rae, "Failed to fetch user package")
                    null
                }
            } catch (e: Exception) {
                // The attempt count starts at 0, so there are at most maxAttempts() + 1 calls in
                // total. Exceptions that are not retryable are rethrown at once.
                if (attempt >= strategy.maxAttempts() || !isRetryable(e)) {
                    throw e
                }
                Timber.d(e, "Failed retry $attempt")
                delay(strategy.delayMillis(attempt))
                attempt++
            }
        }
    }

    suspend fun makeUpdateAccountQrCode(): Bitmap? = try {
        QrCodeFactory.toQrCode(urlConfig.updateAccountUrl(), QrCodeFactory.defaultConfiguration)
    } catch (e: WriterException) {
        Timber.w(e, "Failed to generate faq qr code")
        null
    }

    fun logout() {
        currentJob = viewModelScope.launch {
            logoutAction.logout("/my-account")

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
