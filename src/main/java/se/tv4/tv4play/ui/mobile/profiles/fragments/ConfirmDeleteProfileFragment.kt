/*
 * Confirmation screen for removing a profile, sharing ManageProfilesViewModel with its host so the
 * inputs gathered earlier are validated and removed here. The view binding exists from
 * onCreateView until onDestroyView, and onViewCreated wires the remove and cancel buttons and
 * observes view model state to show the avatar. A remove click validates the inputs, swaps the
 * buttons for a progress state, and runs removeProfile in a coroutine. On success it calls
 * popUiStack; on failure it shows a toast and restores the buttons.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentConfirmDeleteProfileBinding

class ConfirmDeleteProfileFragment : BaseFragment() {

    /**
     * Obtained with Koin's sharedViewModel, so it is the activity-scoped instance the host and
     * sibling fragments also use.
     */
    internal val viewModel: ManageProfilesViewModel by sharedViewModel()
    /**
     * Null outside the view's lifetime; callers go through ?. so a late callback touches no views.
     */
    internal var binding: FragmentConfirmDeleteProfileBinding? = null

    companion object {
        fun handleRemoveClick(
            fragment: ConfirmDeleteProfileFragment,
            binding: FragmentConfirmDeleteProfileBinding
        ) {
            // Only invalid inputs and valid remove inputs are acted on; any other validation
            // result falls into the empty else branch and the click does nothing.
            when (val inputValidation = fragment.viewModel.validateInputs()) {
                is ManageProfilesViewModel.ProfileInputValidation.InvalidInputs -> {
                    val errorMessage = fragment.getString(R.string.error_message__problem_general)
                    fragment.context?.let {
                        Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
                is ManageProfilesViewModel.ProfileInputValidation.ValidInputs.ValidRemoveProfileInputs -> {
                    // Disabling clicks keeps a second removal from starting while the first is
                    // still pending.
                    binding.removeButton.isClickable = false
                    fragment.binding?.let { viewBinding ->
                        TransitionManager.beginDelayedTransition(viewBinding.root)
                        viewBinding.progressBar.background.show()
                        viewBinding.layoutButtons.hide()
                    }

                    // Runs in the fragment's lifecycleScope, so the request is cancelled if the
                    // fragment is destroyed before it finishes.
                    fragment.lifecycleScope.launch {
                        val profileRemovedSuccessfully = fragment.viewModel.removeProfile(inputValidation)

                        if (profileRemovedSuccessfully) {
                            // Detaches state observers tied to the current view lifecycle owner
                            // before leaving; when no view exists the value is null and this step
                            // is skipped.
                            fragment.viewLifecycleOwnerLiveData.value?.let { fragment.viewModel.state.removeObservers(it) }
                            fragment.viewModel.popUiStack(2)
                        } else {
                            val defaultErrorMessage = fragment.getString(R.string.error_message__try_again)
                            fragment.context?.let {
                                Toast.makeText(it, defaultErrorMessage, Toast.LENGTH_SHORT).show()
                            }
                            // On failure the button and layout return to their pre-click state so
                            // the user can retry.
                            binding.removeButton.isClickable = true
                            fragment.binding?.let { viewBinding ->
                                TransitionManager.beginDelayedTransition(viewBinding.root)
                                viewBinding.progressBar.background.hide()
                                viewBinding.layoutButtons.show()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_confirm_delete_profile, container, false).also {
        // Stored here so that onViewCreated, which runs next, finds a non-null binding.
        binding = FragmentConfirmDeleteProfileBinding.bind(it)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view hierarchy reachable.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.also { binding ->
            binding.removeButton.setOnClickListener {
                handleRemoveClick(fragment = this, binding)
            }
            binding.buttonCancel.setOnClickListener {
                // Cancel pops only when the parent's back stack has entries; with an empty stack
                // the click does nothing.
                if (parentFragmentManager.backStackEntryCount > 0) {
                    parentFragmentManager.popBackStackImmediate()
                }
            }
        }

        val stateObserver = StateObserver(this, 1)
        // Each state emission reloads the avatar from profileInputs.avatarUrl and then passes the
        // state to stateObserver.
        viewModel.state.observe(viewLifecycleOwner) {
            binding?.layoutAvatar?.profileAvatar?.let { profileAvatarImageView ->
                ImageRender.loadImage(profileAvatarImageView.context, profileAvatarImageView, it.profileInputs.avatarUrl)
            }
            stateObserver(it)
        }

        viewModel.fetchProfileAvatarUrlsIfNotFetched()
    }
}
