/*
 * Hosts the screen for adding or editing a profile, using a view model shared with other profile
 * screens. Text watchers copy each edit of the name and year of birth into the view model's
 * current state. The save button, or the keyboard's done action on the year field, validates those
 * inputs and shows any errors. Valid inputs are then saved in a coroutine tied to the view's
 * lifecycle. Success pops this screen off the view model's UI stack, and failure shows a toast and
 * brings the buttons back.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.util.hideKeyboard
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentManageProfileBinding

class ManageProfileFragment : BaseFragment() {

    companion object

    internal var pendingUpdate: Boolean = false

    /**
     * Shared through Koin, so other profile screens in the same host see the same inputs and UI
     * stack.
     */
    internal val viewModel: ManageProfilesViewModel by sharedViewModel()

    /**
     * Set in onCreateView and cleared in onDestroyView, so every later access goes through ?. and
     * does nothing once the view is gone.
     */
    internal var binding: FragmentManageProfileBinding? = null

    private val profileClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.layout_avatar -> viewModel.pushUi(ManageProfilesViewModel.ManageProfilesUi.SELECT_AVATAR)
            R.id.profile_type_toggle -> {
                ManageProfileClickListener(this, 1).onClick(view)
                binding?.root?.requestFocus()
                view.hideKeyboard()
            }
            R.id.button_save -> binding?.let { binding ->
                viewModel.validateInputs()?.let { validateAndSaveInputs(it) }
            }
            // Observers are removed before popping, so the state change from the pop no longer
            // reaches this fragment's observers.
            R.id.button_cancel -> {
                viewModel.state.removeObservers(viewLifecycleOwner)
                viewModel.popUiStack(1)
            }
        }
    }

    private val profileTextChangeListener = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        // Rebuilds the whole state by copying it with only the name replaced; a null Editable
        // stores a null name.
        override fun afterTextChanged(s: Editable?) {
            val inputToStore =
                s?.toString()

            viewModel.uiState.set(viewModel.currentState.copy(profileInputs = viewModel.currentState.profileInputs.copy(name = inputToStore)))
        }
    }

    private val profileYearOfBirthTextChangeListener = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        // Same copy-on-write update as the name watcher, with the raw text stored unparsed as the
        // year of birth.
        override fun afterTextChanged(s: Editable?) {
            viewModel.uiState.set(
                viewModel.currentState.copy(
                    profileInputs = viewModel.currentState.profileInputs.copy(
                        yearOfBirth = s?.toString()
                    )
                )
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentManageProfileBinding.bind(inflater.inflate(R.layout.fragment_manage_profile, container, false))
            .also {
                binding = it
            }
            .root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let { binding ->
            binding.layoutAvatar.root.setOnClickListener(profileClickListener)
            binding.profileTypeToggle.setOnClickListener(profileClickListener)
            binding.inputEditName.addTextChangedListener(profileTextChangeListener)
            binding.inputEditYearOfBirth.addTextChangedListener(profileYearOfBirthTextChangeListener)
            // Pressing done on the year field runs the same save path as tapping the save button,
            // and returns true to consume the action; other actions fall through to the default
            // handling.
            binding.inputEditYearOfBirth.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.buttonSave.performClick()
                    true
                } else {
                    false
                }
            })

            // Runs on every layout pass, so checks whether the fragment still has a view; it turns
            // on error display for the year field once the keyboard is visible.
            binding.root.viewTreeObserver.addOnGlobalLayoutListener {
                val rootView = this.view ?: return@addOnGlobalLayoutListener
                val keyboardOpen = ViewCompat.getRootWindowInsets(rootView)?.isVisible(WindowInsetsCompat.Type.ime()) == true
                if (keyboardOpen) {
                    this.binding?.inputLayoutYearOfBirth?.isErrorEnabled = true
                }
            }
            binding.buttonSave.setOnClickListener(profileClickListener)
            binding.buttonCancel.setOnClickListener(profileClickListener)
            binding.buttonRemove.setOnClickListener {
                // Made unclickable before pushing, so a quick second tap cannot push the confirm
                // screen twice.
                binding.buttonRemove.isClickable = false
                viewModel.pushUi(ManageProfilesViewModel.ManageProfilesUi.CONFIRM_REMOVE_PROFILE)
            }
        }

        val stateObserver = StateObserver(this, 2)
        // The remove button shows only while the current UI is EDIT_PROFILE; every state is then
        // also passed to stateObserver.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding?.buttonRemove?.isVisible = state.currentUi == ManageProfilesViewModel.ManageProfilesUi.EDIT_PROFILE
            stateObserver(state)
        }

        // Both fetches are requested each time the view is created.
        viewModel.fetchProfileAvatarUrlsIfNotFetched()
        viewModel.fetchChildProfileConfigurationIfNotFetched()
    }

    internal fun validateAndSaveInputs(validation: ManageProfilesViewModel.ProfileInputValidation) {
        // Called before the validity check so that valid inputs also clear any earlier error
        // messages.
        showInputErrors(validation)
        if (validation !is ManageProfilesViewModel.ProfileInputValidation.ValidInputs) {
            return
        }
        // Save is disabled and the buttons are swapped for the progress indicator, with an
        // animated transition, while the request runs.
        binding?.buttonSave?.isClickable = false
        binding?.let {
            TransitionManager.beginDelayedTransition(it.root)
            it.progressBar.background.show()
            it.layoutButtons.hide()
        }
        // Launched in the view's lifecycle scope, so the save coroutine is cancelled if the view
        // is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any result other than true counts as failure: a false or null from the view model,
            // or null from the else branch.
            when (validation) {
                is ManageProfilesViewModel.ProfileInputValidation.ValidInputs.ValidAddProfileInputs -> viewModel.addProfile(validation)
                is ManageProfilesViewModel.ProfileInputValidation.ValidInputs.ValidUpdateProfileInputs -> viewModel.updateProfile(validation)
                else -> null
            }.let { result ->
                if (result == true) {
                    viewModel.state.removeObservers(viewLifecycleOwner)
                    viewModel.popUiStack(quantity = 1)
                } else {
                    val message = getString(R.string.error_message__try_again)
                    context?.let {
                        Toast.makeText(
                            it,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // On failure, the save button and the button row are restored so the user can
                    // retry.
                    binding?.buttonSave?.isClickable = true
                    binding?.let {
                        TransitionManager.beginDelayedTransition(it.root)
                        it.progressBar.background.hide()
                        it.layoutButtons.show()
                    }
                }
            }
        }
    }

    internal fun showInputErrors(validation: ManageProfilesViewModel.ProfileInputValidation?) {
        // Formats two string resources with 13 and 1900 and joins them with a period; the error is
        // null, clearing it, unless the inputs are invalid and the year is flagged.
        binding?.inputLayoutYearOfBirth?.error =
            if (validation is ManageProfilesViewModel.ProfileInputValidation.InvalidInputs && validation.isInvalidYearOfBirth)
                "${getString(R.string.profiles__year_of_birth__error_to_low, 13)}. ${getString(
                    R.string.profiles__year_of_birth__error_to_high,
                    1900
                )}"
            else null
        // Cleared in the same way unless the inputs are invalid because the name is missing.
        binding?.inputLayoutName?.error =
            if (validation is ManageProfilesViewModel.ProfileInputValidation.InvalidInputs && validation.isMissingName)
                getString(R.string.profile_error_invalid_name)
            else null
    }

}
