/*
 * One click listener serves several buttons of the profile editor, with i choosing the action: 0
 * pushes the avatar picker, 1 flips the child flag while adding a profile, 2 validates and saves,
 * and any other value leaves the screen. Every branch works through the fragment's view model,
 * whose state and UI stack decide what is shown.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.transition.TransitionManager
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ProfileInputValidation

class ManageProfileClickListener(
    private val fragment: ManageProfileFragment,
    private val i: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        with(fragment) {
            when (i) {
                0 -> {
                    viewModel.pushUi(ManageProfilesUi.SELECT_AVATAR)
                }
                1 -> {
                    // Toggles the child flag while a new profile is being added
                    val model = viewModel
                    // In any other UI, such as editing an existing profile, the tap leaves the
                    // flag unchanged.
                    if (model.currentState.currentUi == ManageProfilesUi.ADD_PROFILE) {
                        val state = model.currentState.copy(
                            profileInputs = model.currentState.profileInputs.copy(
                                isChild = !model.currentState.profileInputs.isChild
                            )
                        )
                        // The whole state is replaced by a copy in which only isChild differs, so
                        // the other typed inputs are kept.
                        model.uiState.set(state)
                    }
                }
                2 -> {
                    val validation = viewModel.validateInputs()
                    // Field errors are shown before branching, so this runs for valid and invalid
                    // results alike.
                    showInputErrors(validation)
                    when (validation) {
                        is ProfileInputValidation.InvalidInputs -> {
                            // A missing id or avatar URL also gets a general toast. Other invalid
                            // fields are shown only through showInputErrors. When context is null,
                            // no toast appears.
                            if (validation.isMissingId || validation.isMissingAvatarUrl) {
                                val message = getString(R.string.error_message__problem_general)
                                context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                            }
                        }
                        is ProfileInputValidation.ValidInputs -> {
                            // Save is made unclickable and the buttons are hidden before the
                            // coroutine starts, so a second tap cannot start another save while
                            // the first one runs.
                            binding?.buttonSave?.isClickable = false
                            binding?.also {
                                TransitionManager.beginDelayedTransition(it.root)
                                it.progressBar.background.show()
                                it.layoutButtons.hide()
                            }
                            // The save runs in the fragment's lifecycleScope and is cancelled if
                            // the fragment is destroyed first.
                            lifecycleScope.launch {
                                validateAndSaveInputs(validation)
                            }
                        }
                        else -> {}
                    }
                }
                else -> {
                    // Observers on this view are removed before the pop, so the state change
                    // caused by popping is not delivered back to this screen.
                    viewModel.state.removeObservers(viewLifecycleOwner)
                    viewModel.popUiStack(1)
                }
            }
        }
    }
}
