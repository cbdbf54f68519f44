/*
 * Forwards every edit of the birth-year field to the edit fragment's view model as a string. Only
 * onTextChanged acts; the other two callbacks do nothing.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.text.Editable
import android.text.TextWatcher

class ProfileBirthYearTextWatcher(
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
        fragment.editViewModel.setBirthYear(s.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        // no op
    }
}
