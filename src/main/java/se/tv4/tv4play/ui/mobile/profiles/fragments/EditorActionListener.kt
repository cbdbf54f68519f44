/*
 * Handles the soft keyboard's editor action for two different screens, chosen by the constructor's
 * i: 0 treats target as the manage-profile binding, any other value treats it as the search
 * fragment. The target is cast without a check, so it must match i or a ClassCastException is
 * thrown. Returning true marks the action as consumed.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import se.tv4.tv4play.ui.common.util.hideKeyboard
import se.tv4.tv4play.ui.mobile.search.SearchFragment
import se.tv4.tv4playtab.databinding.FragmentManageProfileBinding

class EditorActionListener(
    private val target: Any,
    private val i: Int
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (i) {
            // Only IME_ACTION_DONE is consumed here, and it just closes the keyboard from the
            // year-of-birth field; every other action returns false.
            0 -> return with(target as FragmentManageProfileBinding) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputEditYearOfBirth.hideKeyboard()
                    true
                } else false
            }
            else -> return with(target as SearchFragment) {
                var searchTriggered = false
                // Since && binds tighter than ||, this reads as (non-null event with Enter) or a
                // search action, so a hardware Enter triggers a search whatever actionId is.
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTriggered = true
                }
                if (searchTriggered) {
                    // The field's text is passed on as it is, without trimming.
                    val query = v.text.toString()
                    searchViewModel.onSearchQueryChanged(0L, query)
                    // The keyboard is hidden from whichever view holds focus; if nothing has
                    // focus, nothing is hidden.
                    requireActivity().currentFocus?.hideKeyboard()
                }
                return searchTriggered

            }
        }
    }
}
