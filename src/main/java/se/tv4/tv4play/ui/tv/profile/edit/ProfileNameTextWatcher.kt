/*
 * Keeps the stored name and the avatar initials in step with the name field. Each change saves the
 * name in the edit view model and recomputes initials with UserProfile.initialsOf. Only the
 * selected avatar item is then redrawn to show them.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.text.Editable
import android.text.TextWatcher
import se.tv4.tv4play.domain.model.account.UserProfile

class ProfileNameTextWatcher(
    private val fragment: ProfileEditFragment
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        ignored1: Int,
        ignored2: Int,
        ignored3: Int
    ) {
        // no op
    }

    override fun onTextChanged(
        s: CharSequence?,
        ignored1: Int,
        ignored2: Int,
        ignored3: Int
    ) {
        fragment.editViewModel.setName(s.toString())
        fragment.avatarListAdapter.profileInitials = UserProfile.initialsOf(s.toString())
        fragment.avatarListAdapter.notifyItemChanged(fragment.avatarListAdapter.selectedPosition)
    }

    override fun afterTextChanged(s: Editable?) {
        // no op
    }
}
