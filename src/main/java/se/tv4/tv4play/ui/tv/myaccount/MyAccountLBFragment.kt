/*
 * Hosts the account options screen on the tv hub and forwards focus requests to the options child
 * fragment. It clears the shared profile whenever no user is stored, checking both after a child
 * option result and on every resume.
 */
package se.tv4.tv4play.ui.tv.myaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import fi.welnevik.R
import fi.welnevik.databinding.FragmentLbMyAccountBinding
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

class MyAccountLBFragment :
    Fragment(),
    FocusableFragment {
    /**
     * Scoped to the activity, so the profile cleared here is the one the other hub fragments
     * share.
     */
    val viewModel: TvHubViewModel by activityViewModels()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-checks the stored user whenever the child options fragment posts a result under this
        // key.
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT",
            this,
        ) { _, _ ->
            if (viewModel.userStore.getUser().isNotEmpty().not()) {
                viewModel.mutableProfile.value = null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentLbMyAccountBinding.inflate(inflater, container, false).let { it.root }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.userStore.getUser().isNotEmpty().not()) {
            viewModel.mutableProfile.value = null
        }
    }

    /**
     * Expects the child at account_options_fragment to exist and to implement FocusableFragment;
     * otherwise the cast throws.
     */
    override fun requestFocus() {
        (
            childFragmentManager.findFragmentById(R.id.account_options_fragment)
                as FocusableFragment
            ).requestFocus()
    }
}
