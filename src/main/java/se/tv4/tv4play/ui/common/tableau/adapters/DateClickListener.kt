/*
 * Handles a tap on a date cell: it stores the cell's position as the adapter's selection, rebinds
 * every row so the highlight moves, then reports the cell's date.
 */
package se.tv4.tv4play.ui.common.tableau.adapters

import android.view.View

class DateClickListener(
    private val adapter: DatesAdapter,
    private val viewHolder: DatesAdapter.TopButtonViewHolder,
    private val item: DatesAdapter.DatesFilterItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.selectedIndex = viewHolder.absoluteAdapterPosition
        adapter.notifyDataSetChanged()
        adapter.onItemClick.invoke(item.date)
    }
}
