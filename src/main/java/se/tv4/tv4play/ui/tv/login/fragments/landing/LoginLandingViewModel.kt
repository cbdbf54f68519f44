package se.tv4.tv4play.ui.tv.login.fragments.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.services.util.RequestState

/**
 * Welcome screen of the TV login: fetches the landing page trailer url (null when there is none)
 * once, when the view model is made.
 */
class LoginLandingViewModel(
    private val trailerApi: LandingPageTrailerApi
) : ViewModel() {

    val state = MutableLiveData<RequestState<String?>>()

    private val mutableViewState = MutableLiveData<State>(State.Content)
    val viewState: LiveData<State> = mutableViewState

    init {
        viewModelScope.launch { LoginLandingTrailerLoader(this@LoginLandingViewModel, trailerApi).run() }
    }

    sealed class State {
        object Content : State()
    }
}
