/*
 * Handles a tap on one profile cell; what it does depends on the ui mode captured when the cell
 * was bound. In select-to-use mode it either flags a child profile that is blocked or starts
 * switching to that profile. In select-to-edit mode it copies the profile into the editor inputs
 * and pushes the edit screen. For a null or any other ui, the tap is ignored.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.view.View
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.launch
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ProfileInputs
import se.tv4.tv4playtab.databinding.CellProfileBinding

class ProfileCellClickListener(
    private val ui: ManageProfilesViewModel.ManageProfilesUi?,
    private val profile: UserProfile,
    private val hasChildProfilesEnabled: Boolean,
    private val binding: CellProfileBinding,
    private val fragment: SelectProfileFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (ui) {
            ManageProfilesUi.SELECT_PROFILE_TO_USE -> {
                // A child profile cannot be selected while child profiles are disabled; the cell
                // shows an error icon instead.
                if (profile.isChild && !hasChildProfilesEnabled) {
                    // The corner icon becomes an alert, and the profile is not selected.
                    binding.imageCornerAction.setImageResource(R.drawable.ic_alert_error)
                    binding.imageCornerAction.show()
                } else {
                    // The cell stops being clickable before the launch, so repeated taps cannot
                    // start selection twice; nothing here makes it clickable again.
                    binding.root.isClickable = false
                    fragment.lifecycleScope.launch { fragment.selectProfile(profile, binding) }
                }
            }
            ManageProfilesUi.SELECT_PROFILE_TO_EDIT -> {
                val model = fragment.viewModel
                // Pushing EDIT_PROFILE and setting the inputs happen in one state write, so the
                // editor opens already filled. For example, a profile with yearOfBirth 1990 shows
                // "1990" as text input.
                val state = model.currentState.copy(
                    uiStack = model.currentState.uiStack + ManageProfilesUi.EDIT_PROFILE,
                    profileInputs = ProfileInputs(
                        profile,
                        profile.name,
                        profile.yearOfBirth.toString(),
                        profile.avatarUrl,
                        profile.isChild
                    )
                )
                model.uiState.set(state)
            }
            else -> {}
        }
    }
}
