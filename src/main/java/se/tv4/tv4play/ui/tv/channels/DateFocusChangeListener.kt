/*
 * Reports a date row gaining focus to the dates adapter, along with that row's date; losing focus
 * does nothing.
 */
package se.tv4.tv4play.ui.tv.channels

import android.view.View
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter

class DateFocusChangeListener(
    val adapter: TvChannelTableauDatesAdapter,
    val filterItem: DatesAdapter.DatesFilterItem
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Throws if the view is null.
            adapter.onViewFocused(view!!, filterItem.date)
        }
    }
}
