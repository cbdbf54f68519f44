/*
 * Turns program list items into description cards whose size follows the list type: standard for
 * lists and stretched for grids. The panel metadata and focus callback set on the adapter are
 * handed to each holder. The focus callback goes in when a holder is created, while the metadata
 * is read on every bind. Diffing first matches items by id and then compares them with equals.
 */
package se.tv4.tv4play.ui.tv.lists.program

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem

/**
 * This class is a ListAdapter for program items (Movie, Series)
 *
 * @param listType The list type, List or Grid
 */
class TV4ProgramAdapter(
    private val listType: ListType,
) : ListAdapter<TV4ProgramListItem, RecyclerView.ViewHolder>(diffCallback) {
    var panelMetaData: PanelMetaData? = null
    var onItemFocus: ((Int) -> Unit)? = null

    /**
     * The cast holds because onCreateViewHolder is the only place holders are made here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TV4ProgramViewHolder).bind(getItem(position), panelMetaData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // The focus callback is captured now, so holders that already exist keep the old callback
        // if onItemFocus is reassigned later.
        return TV4ProgramViewHolder(
            TV4BasicDescriptionCard(
                context,
                null,
                // The card's layout is the holder's view, so it is not added to the card itself.
                attachToRoot = false,
                cardSize = when (listType) {
                    ListType.LIST -> TV4BasicDescriptionCard.TV4BasicDescriptionCardSize.STANDARD
                    ListType.GRID -> TV4BasicDescriptionCard.TV4BasicDescriptionCardSize.STRETCH
                },
            ),
            onItemFocus,
        )
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TV4ProgramListItem>() {
            // Items with equal ids count as the same row, so a change in content shows as an
            // update rather than a remove plus an insert.
            override fun areItemsTheSame(
                oldItem: TV4ProgramListItem,
                newItem: TV4ProgramListItem,
            ): Boolean = oldItem.id == newItem.id

            // Uses the item's equals, so the row is rebound only when that reports a change.
            override fun areContentsTheSame(
                oldItem: TV4ProgramListItem,
                newItem: TV4ProgramListItem,
            ): Boolean = oldItem == newItem
        }

        enum class ListType {
            GRID,
            LIST,
        }
    }
}
