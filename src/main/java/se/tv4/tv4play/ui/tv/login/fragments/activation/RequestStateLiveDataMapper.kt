/*
 * Turns a RequestState into a LiveData tied to the activation view model's scope, with mapperId
 * choosing the block builder.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import se.tv4.tv4play.services.util.RequestState

// Maps a request state to a LiveData built in the view model's scope; mapperId selects which.
class RequestStateLiveDataMapper(
    private val viewModel: ActivationViewModel,
    private val mapperId: Int
) : (@JvmSuppressWildcards RequestState<*>) -> Any? {
    override fun invoke(state: RequestState<*>) = when (mapperId) {
        // The 5000L timeout keeps the block running that long after the last observer leaves
        // before it is cancelled; the login branch uses 500L.
        0 -> liveData(
            viewModel.viewModelScope.coroutineContext,
            5000L,
            userCodeStateBlock(state)
        )
        1 -> liveData(
            viewModel.viewModelScope.coroutineContext,
            5000L,
            qrCodeStateBlock(state)
        )
        else -> liveData(
            viewModel.viewModelScope.coroutineContext,
            500L,
            loginStateBlock(state, viewModel)
        )
    }
}
