/*
 * Holds the main screen's account state and the tasks that feed it. At construction it emits an
 * authenticated event for a stored user and subscribes to the account event bus. It also exposes
 * calls that load the active profile, load remote config followed by the next modal message, and
 * log out. Results reach the UI through live data fields. Coroutines are tied to viewModelScope,
 * and the Rx subscription is disposed in onCleared.
 */
package se.tv4.tv4play.ui.mobile.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.common.util.livedata.SingleLiveEvent

class BottomNavigationViewModel(

        internal val userStore: UserStore,
        private val userApi: UserApi,
        accountServiceEventBus: EventBus,
        internal val messagesToShowUseCase: MessagesToShowUseCase,
        private val remoteConfigAction: LoadRemoteConfigAction,
        private val logoutAction: LogoutAction
) : ViewModel() {

    internal var activeProfileJob: Job? = null
    private var pendingJob: Job? = null
    private var accountServiceDisposable: Disposable = Disposables.disposed()

    internal val authEventSource = SingleLiveEvent<AccountServiceEvent>()
    /**
     * Refers to the same instance as its source, not a read-only view; the same holds for the
     * other two pairs below.
     */
    val authEvent = authEventSource
    internal val modalMessagesSource = MutableLiveData<ModalMessage?>()
    val modalMessages = modalMessagesSource
    private val profileStateSource = MutableLiveState<RequestState<UserProfile>?>(null)
    val profileState = profileStateSource

    init {
        // Observers see the logged-in state right away, without waiting for a bus event.
        userStore.getUser().takeIf { it.isNotEmpty() }?.let {
            authEvent.setValue(AccountServiceEvent.AuthenticateSuccessfulEvent(it))
        }

        // The initial value is already disposed, so this only matters if a live subscription
        // exists.
        accountServiceDisposable.takeIf { !it.isDisposed }?.dispose()
        // Events are read on the IO scheduler but delivered on the main thread, so the handler can
        // set live data directly.
        accountServiceDisposable = accountServiceEventBus.events
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = BottomNavigationEventHandler(this, 1))
    }

    override fun onCleared() {
        accountServiceDisposable.takeIf { !it.isDisposed }?.dispose()
    }

    fun fetchActiveProfile() {
        // Cancelling the previous fetch means only the latest request goes on to publish a state.
        activeProfileJob?.cancel()
        activeProfileJob = viewModelScope.launch { fetchActiveProfileState() }.apply {
            // The handler runs on every completion, including cancellation and failure.
            invokeOnCompletion(BottomNavigationEventHandler(this@BottomNavigationViewModel, 0))
        }
    }

    /**
     * Publishes Loading, then the active profile of the profile settings (null data when none is
     * active) or the failure.
     */
    private suspend fun fetchActiveProfileState() {
        profileStateSource.value = RequestState.Loading()
        profileStateSource.value = try {
            // Only RemoteApiException becomes a Failure; any other exception escapes to the
            // coroutine.
            RequestState.Success(userApi.fetchProfileSettings().active) as RequestState<UserProfile>
        } catch (e: RemoteApiException) {
            RequestState.Failure(e.message, e)
        }
    }

    internal fun loadConfigAndModalMessages(retryLoad: Boolean) {
        viewModelScope.launch {
            // Config must finish loading before the next modal message is chosen.
            remoteConfigAction()
            modalMessagesSource.setValue(messagesToShowUseCase.getNextModalMessage(retryLoad))
        }
    }

    internal fun logout() {
        // Logs out with "/" as the path argument.
        viewModelScope.launch { logoutAction.logout("/") }
    }

    companion object

}
