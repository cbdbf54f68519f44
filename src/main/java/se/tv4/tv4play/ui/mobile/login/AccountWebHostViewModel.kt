package se.tv4.tv4play.ui.mobile.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.services.account.MobileLoginAction
import timber.log.Timber

/**
 * Backs the account web page: which site it opens (login or register), the email to prefill, and
 * the sign-in that follows once the page hands its tokens over the AvodAuthHostApi bridge.
 */
class AccountWebHostViewModel(
    internal val loginAction: MobileLoginAction,
    private val gson: Gson,
    val remoteConfigCache: RemoteConfigCache,
    val clientIdentity: ClientIdentity,
) : ViewModel() {

    enum class AccountSiteEntryPoint(val value: String) {
        LOGIN("login"),
        REGISTER("register"),
    }

    enum class MobileLoginState {
        PENDING,
        LOADING,
        SUCCESS,
        FAILURE,
        ERROR,
    }

    /**
     * The tokens the account page posts once the user has signed in.
     */
    private data class WebAuthResult(
        val accessToken: String?,
        val refreshToken: String?,
    )

    var entryPoint: AccountSiteEntryPoint = AccountSiteEntryPoint.LOGIN

    var email: String? = null

    internal val mutableLoginState = MutableLiveData<MobileLoginState>()
    val loginState: LiveData<MobileLoginState> = mutableLoginState

    /**
     * Emits once the sign-in has succeeded.
     */
    val loginSuccess: LiveData<Unit> = MediatorLiveData<Unit>().apply {
        addSource(mutableLoginState) { state ->
            if (state == MobileLoginState.SUCCESS) value = Unit
        }
    }

    /**
     * Called with the page's message. A message without both tokens is reported as ERROR.
     */
    fun onWebAuthResultReceived(message: String) {
        val result = try {
            gson.fromJson(message, WebAuthResult::class.java)
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Unreadable web auth result")
            null
        }
        val accessToken = result?.accessToken
        val refreshToken = result?.refreshToken
        viewModelScope.launch {
            if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
                mutableLoginState.value = MobileLoginState.ERROR
            } else {
                performLogin(accessToken, refreshToken)
            }
        }
    }
}
