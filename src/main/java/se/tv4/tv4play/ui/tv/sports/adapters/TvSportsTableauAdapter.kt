/*
 * Main list adapter for the TV sports tableau. It turns a loaded list of sport events into shown
 * items and a group of earlier items, and submits the shown ones. The expand button toggles the
 * adapter-wide expanded flag and resubmits, splicing the earlier items back in at their stored
 * index. Each view type gets its own holder. Panels host a nested SportsTableauGridAdapter grid,
 * and the dates filter hosts a DatesAdapter. The shown list, the earlier list, the index and the
 * flag are shared between submitList and the inner expand-button holder, so expanding does nothing
 * until a successful state has been submitted.
 */
package se.tv4.tv4play.ui.tv.sports.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.sports.model.buildStateWithFilter
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgSportsCard
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.tv.sports.SelectEventById
import se.tv4.tv4play.ui.tv.sports.SportsTableauAction
import se.tv4.tv4play.ui.tv.sports.ViewFocused
import se.tv4.tv4playtab.databinding.CellSportsTableauDatesFilterBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauEmptyBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauEndBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauExpandButtonBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauHourBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauLiveBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauPanelBinding
import utils.DimensionResolver

/**
 * The three callbacks are handed to every holder this adapter creates. onViewFocused also reaches
 * the nested grid and the dates list.
 */
class TvSportsTableauAdapter(
    private val onSportEventClicked: (SportEvent) -> Unit,
    private val onDateClicked: (Int) -> Unit,
    private val onViewFocused: (View) -> Unit,
) : ListAdapter<SportsTableauItem, RecyclerView.ViewHolder>(
    SportsTableauItem.diffCallback,
) {

    /**
     * The TV sports screen's form: card clicks and focus changes come in as one action stream
     * ([SelectEventById] for a clicked event, [ViewFocused] for a view taking focus), and the view
     * taking focus is also handed to [onClosedCardFocused]. This form has no date or voting
     * callback of the adapter's own, so date clicks do nothing and [onVotingClicked] is not called.
     */
    constructor(
        actions: (SportsTableauAction, View?) -> Unit,
        @Suppress("UNUSED_PARAMETER") onVotingClicked: () -> Unit,
        onClosedCardFocused: (View?) -> Unit,
    ) : this(
        onSportEventClicked = { event -> actions(SelectEventById(event.id), null) },
        onDateClicked = {},
        onViewFocused = { view ->
            onClosedCardFocused(view)
            actions(ViewFocused, view)
        },
    )

    /**
     * Shows a loaded tableau: one panel per hour group, the earlier hours kept aside behind the
     * expand button (put back in place while expanded). Loading and failed states leave the list
     * as it is.
     */
    fun submitList(state: RequestState<List<SportEvent>>) {
        if (state !is RequestState.Success) return
        // The result carries the hidden items, the index where they belong and the shown items.
        // All three are stored so the expand button can rebuild the list later without the request
        // state.
        val tableauState = state.data.buildStateWithFilter(false)
        earlierItems = tableauState.hiddenItems
        selectedPosition = tableauState.hiddenItemsIndex
        lastItems = tableauState.showItems
        // This follows the current expanded flag, so a reload while expanded shows the earlier
        // hours in place.
        submitShownItems()
    }

    /** Submits the shown items, with the earlier hours put back in place while expanded. */
    private fun submitShownItems() {
        // Example: lastItems [A, B, C], selectedPosition 1 and earlierItems [X, Y] give [A, X, Y,
        // B, C]. The index must lie within 0..lastItems.size, or addAll throws.
        if (expanded && earlierItems.isNotEmpty()) {
            // The splice works on a copy, so lastItems stays the collapsed list for the next
            // toggle.
            submitList(ArrayList(lastItems).apply { addAll(selectedPosition, earlierItems) })
        } else {
            submitList(lastItems)
        }
    }

    /**
     * This is a single flag for the whole adapter. ExpandButtonViewHolder flips it, and every new
     * button holder reads it when created.
     */
    internal var expanded = false

    /**
     * This value is passed to each dates filter holder and used both by DatesAdapter and for the
     * list's first scroll.
     */
    private val datesFilterScrollPosition = 7
    private val datesFilterItemCount = 10
    private var lastItems = listOf<SportsTableauItem>()
    /**
     * This stays -1 until the first successful submitList.
     */
    internal var selectedPosition = -1
    internal var earlierItems = listOf<SportsTableauItem>()

    /**
     * The item's own type picks the holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) =
        getItem(position).type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders for empty, live, end, expand-button and dates-filter rows have nothing bound per
        // position. Their content is set once when they are created.
        when (holder) {
            is HourDividerViewHolder -> {
                val hourItem = getItem(position) as SportsTableauItem.HourDividerItem
                holder.binding.hourText.apply {
                    text = hourItem.hourLabel
                    // Past hours are drawn at half opacity.
                    alpha = if (hourItem.isPastHour) 0.5f else 1f
                }
            }

            is SportEventViewHolder -> {
                val sportEventItem = getItem(position) as SportsTableauItem.SportEventItem
                holder.bind(sportEventItem)
            }

            is SportsTableauPanelViewHolder -> {
                val gridItem = getItem(position) as SportsTableauItem.SportPanelItem
                with(holder.binding) {
                    (itemsRecycler.adapter as SportsTableauGridAdapter).apply {
                        // A recycled panel still holds the previous panel's events. Submitting
                        // null clears them, and submitting into an empty list inserts the new
                        // events at once instead of diffing them against the old ones.
                        submitList(null)
                        notifyDataSetChanged()
                        // Each event is wrapped as SportEventItem, which is the only item type the
                        // grid adapter's bind accepts.
                        submitList(gridItem.sportEvents.map {
                            SportsTableauItem.SportEventItem(
                                it
                            )
                        })
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        with(LayoutInflater.from(parent.context)) {
            // A view type without a branch here throws IllegalArgumentException.
            when (viewType) {
                0 ->
                    EmptyViewHolder(
                        CellSportsTableauEmptyBinding.inflate(
                            this,
                            parent,
                            false
                        ).root
                    )

                1 ->
                    LiveDividerViewHolder(CellSportsTableauLiveBinding.inflate(this, parent, false))

                2 ->
                    EndDividerViewHolder(
                        CellSportsTableauEndBinding.inflate(this, parent, false).root
                    )

                3 ->
                    ExpandButtonViewHolder(
                        CellSportsTableauExpandButtonBinding.inflate(this, parent, false),
                        onViewFocused
                    )

                4 ->
                    HourDividerViewHolder(CellSportsTableauHourBinding.inflate(this, parent, false))

                6 ->
                    SportsTableauPanelViewHolder(
                        CellSportsTableauPanelBinding.inflate(
                            this,
                            parent,
                            false
                        ),
                        onSportEventClicked,
                        onViewFocused
                    )

                7 -> {
                    val binding = CellSportsTableauDatesFilterBinding.inflate(this, parent, false)
                    DatesFilterViewHolder(
                        binding,
                        onDateClicked,
                        onViewFocused,
                        datesFilterScrollPosition,
                        datesFilterItemCount
                    )
                }

                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }

    /**
     * All setup happens once in init, because onBindViewHolder binds nothing for this holder.
     */
    class DatesFilterViewHolder(
        binding: CellSportsTableauDatesFilterBinding,
        private val onDateClicked: (Int) -> Unit,
        val onViewFocused: (View) -> Unit,
        datesFilterScrollPosition: Int,
        datesFilterItemCount: Int,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            val datesAdapter = DatesAdapter(
                datesFilterScrollPosition,
                datesFilterItemCount,
                resources = binding.root.resources,
                onDateClicked = onDateClicked,
                onViewFocused = onViewFocused,
                isRoundBorderBackground = true
            )
            binding.datesList.apply {
                adapter = datesAdapter
                // Focus on the dates list itself is reported too, not only focus on its date
                // cells.
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        onViewFocused(this)
                    }
                }
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    datesFilterScrollPosition,
                    resources.getDimensionPixelSize(R.dimen.sports_tableau_date_filter_start_item_scroll_offset)
                )
            }

        }

    }

    class EmptyViewHolder(
        rootView: View,
    ) : RecyclerView.ViewHolder(rootView)

    class EndDividerViewHolder(
        rootView: View,
    ) : RecyclerView.ViewHolder(rootView)

    class HourDividerViewHolder(
        val binding: CellSportsTableauHourBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    class LiveDividerViewHolder(
        binding: CellSportsTableauLiveBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The live label is set once, since this holder is never bound per position.
         */
        init {
            binding.label.showLive()
        }
    }

    class SportEventViewHolder(
        private val card: Tv4EpgSportsCard,
        val onSportEventClicked: (SportEvent) -> Unit,
        private val onViewFocused: (View) -> Unit,
    ) : RecyclerView.ViewHolder(card.bindingRoot) {

        fun bind(item: SportsTableauItem.SportEventItem) {
            with(item.sportEvent) {
                // The click handler is reassigned on every bind, so a recycled card reports its
                // current event.
                card.onCardClicked = {
                    onSportEventClicked(this)
                }

                // League and round labels are added only when present, and the studio string only
                // for studio events. For example, league and round without studio become "league ·
                // round", and none of the three gives an empty string.
                val details =
                    buildList {
                        league?.let { tournament ->
                            add(tournament.formatLabel())
                        }
                        round?.let { subtitle ->
                            add(subtitle.formatLabel())
                        }
                        if (isStudio) {
                            add(itemView.context.getString(R.string.general__studio))
                        }
                    }

                // A missing sport or start time becomes an empty string, and the channel is always
                // null here.
                card.bind(
                    channelId = null,
                    sportName = sport ?: "",
                    time = availableFrom?.calendar?.time?.let { DateTimeUtils.formatTime(it) } ?: "",
                    title = title,
                    image = images.main16x9.url,
                    details = details.joinToString(" · "),
                    TV4LabelParams(),
                )
            }
        }
    }

    /**
     * Each panel holder builds its own grid adapter and spacing decoration once. Its margins are
     * zero, so only the spacing between cells applies.
     */
    class SportsTableauPanelViewHolder(
        val binding: CellSportsTableauPanelBinding,
        val onSportEventClicked: (SportEvent) -> Unit,
        val onViewFocused: (View) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            val adapter = SportsTableauGridAdapter(onSportEventClicked, onViewFocused)
            binding.itemsRecycler.apply {
                this.adapter = adapter
                addItemDecoration(
                    SportsTableauItemMarginDecoration(
                        DimensionResolver.resolve(this, R.dimen.sports_tableau_tv_item_spacing),
                        0, 0, 0)
                )
            }
        }
    }

    /**
     * This is an inner class, so the button can read and flip the adapter's expanded flag and call
     * submitShownItems.
     */
    inner class ExpandButtonViewHolder(
        val binding: CellSportsTableauExpandButtonBinding,
        val onViewFocused: (View) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Resolved lazily, this value is first read during the label setup in init and then reused
         * for every toggle.
         */
        private val iconSize by lazy {
            binding.button.resources.getDimensionPixelSize(R.dimen.sports_tableau_expand_button_icon_size)
        }

        init {
            binding.button.apply {
                setOnClickListener {
                    // The flag must flip before resubmitting, because submitShownItems reads it to
                    // decide whether to splice in the earlier items. The label is then set to
                    // match.
                    expanded = !expanded
                    submitShownItems()
                    if (expanded) {
                        bindHideEarlier()
                    } else {
                        bindShowEarlier()
                    }
                }
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        onViewFocused(this)
                    }
                }
            }

            // A holder created while the list is expanded starts with the hide label.
            if (expanded) {
                bindHideEarlier()
            } else {
                bindShowEarlier()
            }
        }

        /**
         * setCompoundDrawables draws nothing without bounds, so the chevron is sized to iconSize
         * before it is placed at the button's end.
         */
        fun bindShowEarlier() {
            val button = binding.button
            with(binding) {
                button.apply {
                    text = button.context.getString(R.string.epg__show_earlier)
                    val drawable = ContextCompat.getDrawable(root.context, R.drawable.ic_chevron_down)
                    drawable?.setBounds(0, 0, iconSize, iconSize)
                    setCompoundDrawables(null, null, drawable, null)
                }
            }
        }

        fun bindHideEarlier() {
            val button = binding.button
            with(binding) {
                button.apply {
                    text = button.context.getString(R.string.epg__hide_earlier)
                    val drawable = ContextCompat.getDrawable(root.context, R.drawable.ic_chevron_up)
                    drawable?.setBounds(0, 0, iconSize, iconSize)
                    setCompoundDrawables(null, null, drawable, null)
                }
            }
        }
    }
}
