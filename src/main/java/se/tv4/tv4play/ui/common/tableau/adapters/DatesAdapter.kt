/*
 * Builds a fixed run of consecutive days around today and shows each day as a selectable filter
 * button in a RecyclerView. The list is built once in init and submitted to the ListAdapter, and
 * selectedIndex starts on today's row. Each bind attaches a DateClickListener, which moves
 * selectedIndex, rebinds all rows and calls onItemClick, and a DateFocusListener, which forwards
 * focus to onViewFocused. onItemClick also runs once during construction with today's date, so the
 * callback has to be usable before the adapter exists.
 */
package se.tv4.tv4play.ui.common.tableau.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Calendar
import java.util.Date
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellFilterButtonBinding

class DatesAdapter(
    daysBack: Int,
    daysForward: Int,
    val res: Resources,
    val onItemClick: (Date) -> Unit,
    val onViewFocused: (View) -> Unit,
    val scrollToSelected: Boolean,
) : ListAdapter<DatesAdapter.DatesFilterItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * The defaults are seven days back, no focus callback, and the selected cell never requests
     * focus.
     */
    constructor(daysForward: Int, resources: Resources, onItemClick: (Date) -> Unit) : this(
        daysBack = 7,
        daysForward = daysForward,
        res = resources,
        onItemClick = onItemClick,
        onViewFocused = {},
        scrollToSelected = false,
    )

    data class DatesFilterItem(
        val date: Date,
        val text: String,
    )

    /**
     * Adapter position of the highlighted row, which onBindViewHolder compares with each holder's
     * absoluteAdapterPosition.
     */
    var selectedIndex = 0

    init {
        val dateList = mutableListOf<DatesFilterItem>()
        // The range includes both ends, so daysBack 7 and daysForward 3 give 11 items with today
        // at index 7. If the range leaves out 0, no row is today and selectedIndex stays 0.
        for (i in -daysBack..daysForward) {
            val item: DatesFilterItem
            // A fresh calendar is taken on each pass, so the offset i is applied to the present
            // moment and not added onto the previous day.
            val calendar = DateTimeUtils.helsinkiCalendar().apply { add(Calendar.DAY_OF_MONTH, i) }
            if (i == 0) {
                // This is set before the add, so dateList.size is the index that today's item will
                // take.
                selectedIndex = dateList.size
            }
            when (i) {
                -1 -> {
                    item = DatesFilterItem(
                        date = calendar.time,
                        text = res.getString(R.string.time__yesterday)
                            .formatLabel(),
                    )
                }
                0 -> {
                    // Today starts out selected and is reported right away.
                    onItemClick(calendar.time)
                    item = DatesFilterItem(
                        date = calendar.time,
                        text = res.getString(R.string.time__today)
                            .formatLabel(),
                    )
                }
                1 -> {
                    item = DatesFilterItem(
                        date = calendar.time,
                        text = res.getString(R.string.time__tomorrow).formatLabel(),
                    )
                }
                else -> {
                    // Days other than yesterday, today and tomorrow get the short date format with
                    // every trailing period removed.
                    item = DatesFilterItem(
                        date = calendar.time,
                        text = DateTimeUtils.formatShortDate(calendar.time).formatLabel().trimEnd('.'),
                    )
                }
            }
            dateList.add(item)
        }
        submitList(dateList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder returns only TopButtonViewHolder, so this cast holds for every row.
        val viewHolder = holder as TopButtonViewHolder
        val currentItem = getItem(position)

        viewHolder.binding.apply {
            buttonLabel.text = currentItem.text
            val selected = viewHolder.absoluteAdapterPosition == selectedIndex

            if (selected) {
                buttonImage.show()
                container.isSelected = true
                buttonLabel.setTextAppearance(R.style.TV4_DateFilter_TextAppearance_Medium)
                // With scrollToSelected set, the selected cell requests focus on every bind, which
                // includes the rebind that follows each click.
                if (scrollToSelected) {
                    container.requestFocus()
                }
            } else {
                buttonImage.hide()
                container.isSelected = false
                buttonLabel.setTextAppearance(R.style.TV4_DateFilter_TextAppearance_Regular)
            }

            // New listeners are made on each bind and capture this row's item, so a recycled
            // holder reports the date it currently shows.
            val clickListener = DateClickListener(this@DatesAdapter, viewHolder, currentItem)
            val focusListener = DateFocusListener(this@DatesAdapter)

            root.setOnClickListener(clickListener)
            root.onFocusChangeListener = focusListener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The parent is passed only when it is a RecyclerView and is null otherwise.
        val binding = CellFilterButtonBinding.inflate(inflater, parent as? RecyclerView)

        return TopButtonViewHolder(binding)
    }

    inner class TopButtonViewHolder(
        val binding: CellFilterButtonBinding
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Items count as the same when their dates match, and as unchanged only when both date and
         * label are equal.
         */
        val diffCallback = object : DiffUtil.ItemCallback<DatesFilterItem>() {
            override fun areItemsTheSame(oldItem: DatesFilterItem, newItem: DatesFilterItem) =
                oldItem.date == newItem.date

            override fun areContentsTheSame(oldItem: DatesFilterItem, newItem: DatesFilterItem) =
                oldItem == newItem
        }
    }
}
