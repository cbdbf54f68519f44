/*
 * Routes a click on the profile edit screen to one of three actions, picked by the which index
 * given at construction. Index 0 saves the edited profile, index 1 asks to delete it, and any
 * other index returns to the profile list. Saving runs the fragment's validators, and each one
 * returns a pair holding a validity flag and a value. The values are sent to the shared
 * ProfilesViewModel only when every flag holds.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.view.View
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel

class ProfileEditClickListener(
    private val fragment: ProfileEditFragment,
    private val which: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            0 -> {
                // Each validator is called before the combined check, so a later one still runs
                // when an earlier one fails.
                val validName = fragment.validateProfileName()
                val validMail = fragment.validateRequiredField()
                val validBirthYear = fragment.validateBirthYear()
                val validAvatarUrl = fragment.validateAvatarUrl()
                var validChildToggle = true
                // A profile marked as child is accepted only while child profiles are enabled.
                // With the toggle off, this check passes.
                if (fragment.editViewModel.childToggleState.value == true) {
                    validChildToggle = fragment.profilesViewModel.isChildProfilesEnabled()
                }

                if (validName.first &&
                    validMail.first &&
                    validBirthYear.first &&
                    validAvatarUrl.first &&
                    validChildToggle
                ) {
                    // An unset id is sent as an empty string.
                    fragment.profilesViewModel.updateProfile(
                        profileBirthYear = validBirthYear.second,
                        profileId = fragment.editViewModel.idState.value.orEmpty(),
                        profileName = validName.second,
                        profileAvatarUrl = validAvatarUrl.second,
                        isChildProfile = fragment.editViewModel.childToggleState.value == true
                    )
                }
            }

            // Deleting does not require valid fields. Only the second values of the name and
            // avatar pairs are used to build the delete state.
            1 -> {
                val validName = fragment.validateProfileName()
                val validMail = fragment.validateRequiredField()
                val validAvatarUrl = fragment.validateAvatarUrl()

                // Setting stateLiveData directly hands the delete request to whatever observes
                // that state.
                fragment.profilesViewModel.stateLiveData.value =
                    ProfilesViewModel.SelectProfileState.ShowDeleteProfile(
                        profileId = fragment.editViewModel.idState.value.orEmpty(),
                        profileAvatarUrl = validAvatarUrl.second,
                        profileName = validName.second
                    )
            }

            else -> {
                fragment.profilesViewModel.openProfileList()
            }
        }
    }
}
