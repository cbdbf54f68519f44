/*
 * Click listener for the profile picker's buttons: when i is 0, it switches between using and
 * editing profiles by replacing the top UI; any other value pushes the add-profile screen.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.view.View
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel.ManageProfilesUi

class SelectProfileClickListener(
    private val fragment: SelectProfileFragment,
    private val i: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (i) {
            0 -> {
                with(fragment) {
                    // The toggle acts only in the two select modes; in any other UI the tap is
                    // ignored.
                    when (viewModel.currentState.currentUi) {
                        ManageProfilesUi.SELECT_PROFILE_TO_USE -> {
                            // Replacing the top UI instead of pushing keeps the stack depth the
                            // same however often the user toggles.
                            viewModel.replaceTopUi(ManageProfilesUi.SELECT_PROFILE_TO_EDIT)
                        }
                        ManageProfilesUi.SELECT_PROFILE_TO_EDIT -> {
                            viewModel.replaceTopUi(ManageProfilesUi.SELECT_PROFILE_TO_USE)
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                fragment.viewModel.pushUi(ManageProfilesUi.ADD_PROFILE)
            }
        }
    }
}
