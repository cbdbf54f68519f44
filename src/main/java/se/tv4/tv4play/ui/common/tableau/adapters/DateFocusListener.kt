/*
 * Passes a date cell that gains focus to the adapter's onViewFocused callback and ignores focus
 * loss.
 */
package se.tv4.tv4play.ui.common.tableau.adapters

import android.view.View

class DateFocusListener(private val adapter: DatesAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            adapter.onViewFocused.invoke(v!!)
        }
    }
}
