/*
 * Base for the TV login activation screens: each subclass names its activation type, and the base
 * watches the login state of the view model it shares with the hosting activity. On success it
 * tracks a login event and sends the user name and access token as a fragment result. On failure
 * it tracks the failure message and shows an error dialog whose retry starts activation again.
 * Subclasses must call super.onViewCreated, or this observer is never registered.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog

abstract class ActivationBaseFragment : Fragment() {

    /**
     * Scoped by Koin to the hosting activity, so every activation fragment under the same activity
     * reads and writes one shared set of states.
     */
    val viewModel: ActivationViewModel by sharedViewModel()
    abstract fun getActivationType(): ActivationType
    internal val trackingManager: TrackingManager by inject()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Bound to the view lifecycle: the observer stops when the view is destroyed and is added
        // again each time the view is recreated.
        viewModel.loginState.observe(viewLifecycleOwner, Observer { state ->
            val method = when (getActivationType()) {
                // The when over the two enum values has no else branch, so a new ActivationType
                // breaks compilation until it gets a login method here.
                ActivationType.QR_CODE -> AccountEvent.LoginMethod.QR
                ActivationType.ACTIVATION_CODE -> AccountEvent.LoginMethod.ACTIVATION_CODE
            }
            when (state) {
                is RequestState.Success -> {
                    // Tracking runs before the result is posted, so the event is recorded even if
                    // no listener receives the result.
                    trackingManager.trackAccountEvent(AccountEvent.LoginSuccessEvent(method = method))
                    // The user name and session token go back under the activation result key to
                    // the options fragment that hosts this one.
                    setFragmentResult(
                        "REQUEST_KEY_ACTIVATION_RESULT",
                        bundleOf(
                            "BUNDLE_KEY_ACTIVATION_RESULT" to ActivationResult.ActivationSuccess(
                                userName = state.data.username,
                                token = state.data.session.accessToken
                            )
                        )
                    )
                }

                is RequestState.Failure -> {
                    trackingManager.trackAccountEvent(AccountEvent.LoginFailureEvent(method = method, message = state.message))
                    // Retry asks for a new code: the state is reset first, because an issued code
                    // is otherwise kept.
                    ErrorDialog.show(requireContext(), {
                        viewModel.activationState.value = RequestState.Loading()
                        viewModel.initActivation()
                    })
                }

                is RequestState.Loading -> Unit
            }
        })
    }

    companion object {
        /**
         * Sealed with a single Parcelable subclass, so the result can go into a Bundle and
         * receivers can match on its type.
         */
        sealed class ActivationResult {
            @Parcelize
            data class ActivationSuccess(
                val userName: String,
                val token: String,
            ) : ActivationResult(), Parcelable
        }
    }
}
