/*
 * Handles a click on a date row: it marks the row as the adapter's selection, refreshes all rows,
 * then passes the row's date to the adapter.
 */
package se.tv4.tv4play.ui.tv.channels

import android.view.View
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import se.tv4.tv4play.ui.tv.channels.TvChannelTableauDatesAdapter.SelectableDateRowViewHolder

class DateRowClickListener(
    val adapter: TvChannelTableauDatesAdapter,
    val viewHolder: SelectableDateRowViewHolder,
    val filterItem: DatesAdapter.DatesFilterItem,
) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // The position is read at click time. It can be -1 (RecyclerView.NO_POSITION) if the
        // holder is not bound.
        adapter.selectedIndex = viewHolder.absoluteAdapterPosition
        adapter.notifyDataSetChanged()
        adapter.onItemClick(filterItem.date)

    }
}
