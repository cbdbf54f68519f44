/*
 * Serves as a callback for the profile edit fragment, with the which index deciding its role.
 * Index 0 handles back press, index 1 reacts to ProfilesViewModel states, and higher indexes copy
 * name or birth year values into the text inputs. For an edit state it does the following: copies
 * profile fields from the fragment arguments into the edit view model, selects the matching
 * avatar, sets the delete and child controls, and focuses the name input. For a failed update it
 * shows an error dialog that can retry with the same values. The value parameter is cast to the
 * type each role expects.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.view.View
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.setInputEnabled
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel

class ProfileEditStateHandler(
    private val fragment: ProfileEditFragment,
    private val which: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (which) {
            // Back press returns to the profile list
            0 -> fragment.profilesViewModel.openProfileList()

            1 -> {
                // A value of another type throws on this cast. Null passes and matches neither
                // branch.
                val state = value as ProfilesViewModel.SelectProfileState?
                if (state is ProfilesViewModel.SelectProfileState.ShowEditProfile) {
                    fragment.avatarListAdapter.submitList(state.profileAvatarUrls)

                    val profileId = fragment.arguments?.getString("PROFILE_ID_ARG")
                    // Only a differing id is written, so a repeated state does not set the same
                    // value again. A missing id argument opens the profile list, but the rest of
                    // this branch still runs.
                    if (profileId != null && profileId != fragment.editViewModel.idState.value) {
                        fragment.editViewModel.idState.value = profileId
                    } else if (profileId == null) {
                        fragment.profilesViewModel.openProfileList()
                    }

                    val profileName = fragment.arguments?.getString("PROFILE_NAME_ARG")
                    if (profileName != null && profileName != fragment.editViewModel.nameState.value) {
                        fragment.editViewModel.nameState.value = profileName
                    }

                    val profileBirthYear =
                        fragment.arguments?.getString("PROFILE_BIRTH_DATE_ARG")
                    if (profileBirthYear != null && profileBirthYear != fragment.editViewModel.birthYearState.value) {
                        fragment.editViewModel.birthYearState.value = profileBirthYear
                    }

                    val avatarUrl = fragment.arguments?.getString("PROFILE_AVATAR_URL_ARG")
                    if (avatarUrl != null && avatarUrl != fragment.editViewModel.avatarUrlState.value) {
                        fragment.editViewModel.avatarUrlState.value = avatarUrl
                    }

                    if (avatarUrl != null) {
                        // The avatar from the arguments is highlighted only if it is in the new
                        // URL list and inside the adapter's item count. For example, index 3 with
                        // 2 items is skipped.
                        val index = state.profileAvatarUrls.indexOf(avatarUrl)
                        if (index >= 0 && index < fragment.avatarListAdapter.itemCount) {
                            fragment.avatarListAdapter.selectedPosition =
                                index
                            fragment.avatarListAdapter.notifyItemChanged(index)
                        }
                    }

                    // Set remove profile button visibility
                    fragment.arguments?.getBoolean("PROFILE_IS_REMOVABLE")
                        ?.let { isRemovable ->
                            fragment.binding!!.deleteProfileButton.visibility =
                                if (isRemovable) View.VISIBLE else View.GONE
                        }

                    // Set child profile state and birth year input
                    fragment.arguments?.let { arguments ->
                        val isNotAgeable = arguments.getBoolean("PROFILE_IS_CHILD")
                        // PROFILE_IS_CHILD reads as false when absent, which leaves the birth year
                        // input enabled.
                        fragment.editViewModel.isChildState.value = isNotAgeable
                        fragment.binding!!.profileBirthYearInput.setInputEnabled(!isNotAgeable)
                    }

                    val binding = fragment.binding!!

                    val isChild = state.userProfile.isChild
                    val isChildEnabled = state.isChildProfileEnabled

                    // Focus the name input after a short delay
                    if (!isChild || isChildEnabled) {
                        binding.profileNameInput.postDelayed({
                            binding.profileNameInput.requestFocus()
                        }, 200L)
                    }

                    binding.childProfileNotAccessible.setVisible(isChild && !isChildEnabled)

                    // The child switch loses focusability only when it is on and child profiles
                    // are disabled.
                    binding.childSwitch.isFocusable =
                        fragment.editViewModel.childToggleState.value != true || fragment.profilesViewModel.isChildProfilesEnabled()

                } else if (state is ProfilesViewModel.SelectProfileState.FailedToUpdateProfile) {
                    // Retry resends the values stored in the failed state, not the current inputs.
                    // Cancel returns to the profile list.
                    ErrorDialog.show(
                        fragment.requireContext(),
                        onRetry = {
                            fragment.profilesViewModel.updateProfile(
                                profileBirthYear = state.profileBirthYear,
                                profileId = state.profileId,
                                profileName = state.profileName,
                                profileAvatarUrl = state.profileAvatarUrl,
                                isChildProfile = state.isProfileChild
                            )
                        },
                        onCancel =
                            {
                                fragment.profilesViewModel.openProfileList()
                            }
                    )
                }
            }

            2 -> {
                val name = value as String?
                if (name != fragment.binding!!.profileNameInput.text.toString()) {
                    fragment.binding!!.profileNameInput.setText(name)
                }
            }

            else -> {
                // Every index above 2 handles the birth year in the same way, skipping setText
                // when the input already matches.
                val birthYear = value as String?
                if (birthYear != fragment.binding!!.profileBirthYearInput.text.toString()) {
                    fragment.binding!!.profileBirthYearInput.setText(birthYear)
                }
            }
        }
    }
}
