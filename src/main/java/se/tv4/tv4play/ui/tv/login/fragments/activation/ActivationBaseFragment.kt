package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager

abstract class ActivationBaseFragment : Fragment() {

    /**
     * Scoped to the activity, so every activation fragment and the host share one
     * ActivationViewModel and see the same login state.
     */
    val viewModel: ActivationViewModel by sharedViewModel()
    abstract fun getActivationType(): ActivationType
    private val trackingManager: TrackingManager by inject()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Tied to viewLifecycleOwner, so the observer is removed in onDestroyView and never
        // touches a destroyed view.
        viewModel.loginState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is ActivationState.Success -> {
                    trackingManager.addFacebookAnonymousId()
                    trackingManager.trackLogin()
                    // The fragment hides itself before the watch-profile check starts, so the next
                    // screen replaces it.
                    parentFragmentManager.beginTransaction().hide(this).commit()
                    viewModel.startCheckWatchProfile(state.isPromotion)
                }

                is ActivationState.Failure -> {
                    parentFragmentManager.beginTransaction().hide(this).commit()
                    // A failed login hides the fragment and starts a fresh activation.
                    viewModel.initActivation()
                }

                ActivationState.DeactivatedAccount -> {
                    parentFragmentManager.beginTransaction().hide(this).commit()
                    router(activity).toLoginError(state, error = null)
                }

                is ActivationState.InitTvLink -> Unit
                ActivationState.Pending -> Unit
            }
        })
    }

    companion object {
        sealed class ActivationResult {
            @Parcelize
            data class ActivationSuccess(
                val userName: String,
                val token: String,
            ) : ActivationResult(), Parcelable
        }
    }
}
