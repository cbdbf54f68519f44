/*
 * Builds and shows a fixed row of ten date filters, from two days before today to seven days after
 * it in the Helsinki calendar, and tracks which one is selected. The list is created once in init
 * and submitted to the ListAdapter. Binding styles the entry at selectedIndex as selected and
 * gives every row click and focus listeners that receive this adapter and the row's item.
 */
package se.tv4.tv4play.ui.tv.channels

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Calendar
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4playtab.databinding.CellSelectableDateRowBinding

class TvChannelTableauDatesAdapter(
    val res: Resources,
    val onItemClick: DateSelectHandler,
    val onViewFocused: ViewFocusHandler
) : ListAdapter<DatesAdapter.DatesFilterItem, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Adapter position of the highlighted date. Init sets it to today's entry, index 2, because
     * offsets -2 and -1 come first. It is a plain property, so rows only show a new value once
     * they are rebound.
     */
    var selectedIndex: Int = 0

    init {
        val dates = mutableListOf<DatesAdapter.DatesFilterItem>()
        // Two days before today and seven days after it
        for (i in -2..7) {
            // Each pass gets a fresh Helsinki calendar for the current moment and shifts it by i
            // days; for example, i = -2 gives the day before yesterday, and adding to DAY_OF_MONTH
            // rolls over month ends.
            val cal = DateTimeUtils.helsinkiCalendar().apply {
                add(Calendar.DAY_OF_MONTH, i)
            }
            if (i == 0) {
                // dates.size before the add is the index this entry will get, which is 2 for
                // today.
                selectedIndex = dates.size
            }
            // Offsets -1, 0 and 1 get localised yesterday, today and tomorrow labels. Other
            // offsets get a short formatted date with any trailing dots trimmed.
            dates.add(
                DatesAdapter.DatesFilterItem(
                    text = when (i) {
                        -1 -> res.getString(R.string.time__yesterday).formatLabel()
                        0 -> res.getString(R.string.time__today).formatLabel()
                        1 -> res.getString(R.string.time__tomorrow).formatLabel()
                        else -> DateTimeUtils.formatShortDate(cal.time).formatLabel()
                            .trimEnd('.')
                    },
                    date = cal.time
                )
            )
        }
        // Submitted once; nothing in this class replaces the list later.
        submitList(dates)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val castHolder = holder as SelectableDateRowViewHolder
        with(castHolder.binding) {
            buttonLabel.text = item.text
            // Both branches set the indicator and the font, because a recycled holder keeps the
            // state of the item it showed before.
            if (castHolder.bindingAdapterPosition == selectedIndex) {
                selectedIndicator.isSelected = true
                buttonLabel.typeface =
                    ResourcesCompat.getFont(buttonLabel.context, R.font.font_medium)
            } else {
                selectedIndicator.isSelected = false
                buttonLabel.typeface =
                    ResourcesCompat.getFont(buttonLabel.context, R.font.font_regular)
            }
            // New listeners are created on every bind, so each one captures the current item and
            // holder.
            root.setOnClickListener(
                DateRowClickListener(
                    adapter = this@TvChannelTableauDatesAdapter,
                    viewHolder = castHolder,
                    filterItem = item
                )
            )
            root.onFocusChangeListener =
                DateFocusChangeListener(
                    adapter = this@TvChannelTableauDatesAdapter,
                    filterItem = item,
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_selectable_date_row, parent, false)
        return SelectableDateRowViewHolder(CellSelectableDateRowBinding.bind(view))
    }

    inner class SelectableDateRowViewHolder(val binding: CellSelectableDateRowBinding) :
        RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Items count as the same only when they are equal as a whole, and their contents count as
         * the same when their dates match.
         */
        val diffCallback = object : DiffUtil.ItemCallback<DatesAdapter.DatesFilterItem>() {
            override fun areItemsTheSame(
                oldItem: DatesAdapter.DatesFilterItem,
                newItem: DatesAdapter.DatesFilterItem
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: DatesAdapter.DatesFilterItem,
                newItem: DatesAdapter.DatesFilterItem
            ): Boolean {
                return oldItem.date == newItem.date
            }
        }
    }
}
