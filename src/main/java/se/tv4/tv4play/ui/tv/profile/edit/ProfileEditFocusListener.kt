/*
 * Re-validates a field when it loses focus: index 0 checks the required field, and any other index
 * checks the birth year.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.view.View

class ProfileEditFocusListener(
    private val fragment: ProfileEditFragment,
    private val which: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            when (which) {
                0 -> fragment.validateRequiredField()
                else -> fragment.validateBirthYear()
            }
        }
    }
}
