/*
 * Shows a sports tableau as a RecyclerView list of dividers, event cards, horizontal panels, an
 * expand button and an empty cell. Each cell's view holder is chosen by the item's type number.
 * submitState receives the shown items, the hidden items and an insert index. The expand button
 * later inserts or removes those hidden items in the current list. The expanded flag persists
 * across submissions, so a new state arriving while expanded is shown with its hidden items
 * already inserted. Event cards and panel cells pass clicks to the shared callback with the
 * clicked SportEvent.
 */
package se.tv4.tv4play.ui.mobile.sports.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Calendar
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.sports.model.SportsTableauState
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgSportsCard
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4play.ui.mobile.page.decorators.ContentPagePanelItemMarginDecoration
import se.tv4.tv4play.ui.mobile.sports.SportsTableauCallback
import se.tv4.tv4playtab.databinding.CellSportsTableauEmptyBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauEndBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauExpandButtonBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauHourBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauLiveBinding
import se.tv4.tv4playtab.databinding.CellSportsTableauPanelBinding

/**
 * The callback is shared by every event card and panel cell. It must be built with index 1 to
 * launch the clicked event.
 */
class SportsTableauAdapter(
    val onSportEventClicked: SportsTableauCallback
) : ListAdapter<SportsTableauItem, RecyclerView.ViewHolder>(SportsTableauItem.diffCallback) {

    /**
     * Items that are only shown while the list is expanded.
     */
    var extraItems: List<SportsTableauItem> = emptyList()

    /**
     * The index in the shown list at which [extraItems] are inserted.
     */
    var insertPosition: Int = -1

    /**
     * Tracks whether [extraItems] are currently shown.
     */
    var expanded: Boolean = false

    /* Entry point used by the Fragment every time the API / filter changes */
    fun submitState(state: SportsTableauState) {
        extraItems = state.hiddenItems
        insertPosition = state.hiddenItemsIndex
        // Example: if there are 5 shown items, hiddenItemsIndex is 3 and there are 2 hidden items,
        // then an expanded list has 7 items, with the hidden ones at positions 3 and 4. The insert
        // index must lie within 0 to the shown size, or addAll throws.
        if (expanded && extraItems.isNotEmpty()) {
            val expandedFull = mutableListOf<SportsTableauItem>()
            expandedFull.addAll(state.showItems)
            // Insert the hidden items at their position in the shown list
            expandedFull.addAll(insertPosition, extraItems)
            submitList(expandedFull)
        } else {
            // While collapsed, or when the state has no hidden items, only the shown items are
            // submitted, even if expanded is true.
            submitList(state.showItems)
        }
    }

    /**
     * The item's type number is the view type, and onCreateViewHolder maps each number to its
     * holder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            4 -> {
                HourDividerViewHolder(CellSportsTableauHourBinding.inflate(inflater, parent, false))
            }
            1 -> {
                LiveDividerViewHolder(CellSportsTableauLiveBinding.inflate(inflater, parent, false))
            }
            2 -> {
                EndDividerViewHolder(CellSportsTableauEndBinding.inflate(inflater, parent, false).root)
            }

            3 -> {
                ExpandButtonViewHolder(CellSportsTableauExpandButtonBinding.inflate(inflater, parent, false))
            }

            5 -> {
                val card = Tv4EpgSportsCard(
                    parent.context,
                    // The card's layout is the holder's view, so it is not added to the card itself.
                    attachToParent = false,
                    cardSize = Tv4EpgSportsCard.Tv4EpgSportsCardSize.STRETCH
                )
                SportEventViewHolder(card, onSportEventClicked)
            }

            6 -> {
                SportsTableauPanelViewHolder(CellSportsTableauPanelBinding.inflate(inflater, parent, false), onSportEventClicked)
            }
            0 -> {
                EmptyViewHolder(CellSportsTableauEmptyBinding.inflate(inflater, parent, false).root)
            }
            else -> {
                // A type number outside 0 to 6 fails here while the holder is being created.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // Live, end, empty and expand-button holders have no per-item data, so they are not bound
        // here.
        when (holder) {
            is HourDividerViewHolder -> {
                val hour = item as SportsTableauItem.HourDividerItem
                holder.binding.hourText.apply {
                    text = hour.hourLabel
                    // Past hours are drawn at half opacity.
                    alpha = if (hour.isPastHour) 0.5f else 1.0f
                }
            }
            is SportEventViewHolder -> {
                holder.bind(item as SportsTableauItem.SportEventItem)
            }
            is SportsTableauPanelViewHolder -> {
                val panel = item as SportsTableauItem.SportPanelItem
                // Submitting null first makes the inner list start from empty. A recycled panel
                // holder therefore never diffs the new events against the events of the panel it
                // showed before.
                holder.binding.itemsRecycler.let { rec ->
                    (rec.adapter as SportsTableauPanelAdapter).submitList(null)
                    (rec.adapter as SportsTableauPanelAdapter).notifyDataSetChanged()
                    (rec.adapter as SportsTableauPanelAdapter).submitList(panel.sportEvents.map { SportsTableauItem.SportEventItem(it) })
                }
            }
        }
    }

    class LiveDividerViewHolder(
        binding: CellSportsTableauLiveBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The live label is set once at creation, because it does not depend on the item.
            binding.label.showLive()
        }
    }

    class EndDividerViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    class EmptyViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView)

    class HourDividerViewHolder(val binding: CellSportsTableauHourBinding)
        : RecyclerView.ViewHolder(binding.root)

    inner class ExpandButtonViewHolder(val binding: CellSportsTableauExpandButtonBinding)
        : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.button.setOnClickListener {
                // Expanding inserts the hidden items at insertPosition in the list currently
                // shown. insertPosition must lie within that list's bounds.
                if (!expanded) {
                    expanded = true
                    submitList(ArrayList<SportsTableauItem>().apply {
                        addAll(currentList)
                        addAll(insertPosition, extraItems)
                    })
                } else {
                    expanded = false
                    // Collapsing removes every current item equal to an item in extraItems,
                    // wherever that item sits in the list.
                    submitList(currentList.filterNot { it in extraItems })
                }
            }
        }
    }

    class SportsTableauPanelViewHolder(val binding: CellSportsTableauPanelBinding,
    val onSportEventClicked: (Any) -> Unit)
        : RecyclerView.ViewHolder(binding.root) {
            init {
                // Each panel holder creates its own horizontal inner list and adapter once, which
                // lets onBindViewHolder cast rec.adapter to SportsTableauPanelAdapter.
                binding.root.context.let {ctx ->
                    val horizontalLayoutManager: RecyclerView.LayoutManager =
                        LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)

                    binding.itemsRecycler.let { rec ->
                        rec.layoutManager = horizontalLayoutManager
                        rec.adapter = SportsTableauPanelAdapter(onSportEventClicked)
                        rec.addItemDecoration(ContentPagePanelItemMarginDecoration())
                    }

                }

            }
    }

    class SportEventViewHolder(
        val card: Tv4EpgSportsCard,
        val onSportEventClicked: (Any) -> Unit
    ) : RecyclerView.ViewHolder(card.bindingRoot) {

        fun bind(item: SportsTableauItem.SportEventItem) {
            val event = item.sportEvent
            // The labels are joined in a fixed order: sport, league, then the studio string. For
            // example, a studio event with a sport and a league shows "Sport · League · Studio",
            // and an event with none of these shows an empty string.
            val categories = arrayListOf<String>()
            event.sport?.let { categories.add(it.formatLabel()) }
            event.league?.let { categories.add(it.formatLabel()) }
            if (event.isStudio) {
                categories.add(itemView.context.getString(R.string.general__studio))
            }

            // The click handler is replaced on every bind, so a recycled card reports the event it
            // currently shows.
            card.onCardClicked = {
                onSportEventClicked.invoke(item.sportEvent)
            }

            // A missing round or start time is passed as an empty string rather than null.
            card.bind(
                event.images.main16x9.url,
                event.round ?: "",
                event.availableFrom?.calendar?.time?.let { date -> DateTimeUtils.formatTime(date) }?:"",
                event.title,
                event.isAvailableAt { DeferredValue(22).invoke() as Calendar },
                categories.joinToString(" · "),
                null
            )
        }
    }

}
