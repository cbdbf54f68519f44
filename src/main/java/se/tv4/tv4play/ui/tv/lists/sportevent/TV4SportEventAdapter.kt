/*
 * Turns a list of sport event items into full description card rows for a RecyclerView.
 * onCreateViewHolder picks the card size from the layout type and gives each new holder the
 * current focus callback. onBindViewHolder passes each item to its holder together with the shared
 * panel metadata. The list views in this package set the panel metadata, size override and focus
 * callback from outside. A new size override or focus callback only reaches holders created after
 * the change.
 */
package se.tv4.tv4play.ui.tv.lists.sportevent

import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem

@StabilityInferred(parameters = 0)
class TV4SportEventAdapter(
    val layoutType: Companion.LayoutType
) : ListAdapter<TV4SportEventListItem, RecyclerView.ViewHolder>(diffCallback) {
    var panelMetaData: PanelMetaData? = null
    var cardSizeOverride: TV4FullDescriptionCard.TV4FullDescriptionCardSize? = null
    var onItemFocus: ((Int) -> Unit)? = null

    /**
     * The cast holds because onCreateViewHolder only ever makes TV4SportEventViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TV4SportEventViewHolder).bind(getItem(position), panelMetaData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cardSize = when (layoutType) {
            LayoutType.GRID -> TV4FullDescriptionCard.TV4FullDescriptionCardSize.STRETCH
            // Only the list layout uses cardSizeOverride, and a null override falls back to
            // STANDARD. Grid cards always stretch.
            LayoutType.LIST -> cardSizeOverride ?: TV4FullDescriptionCard.TV4FullDescriptionCardSize.STANDARD
        }
        // The card's layout is the holder's view, so it is not added to the card itself.
        val view = TV4FullDescriptionCard(parent.context, attachToParent = false, cardSize = cardSize)
        return TV4SportEventViewHolder(view, onItemFocus)
    }

    companion object {
        /**
         * Items are matched by id and then compared with equals for content. An item that keeps
         * its id but has changed is rebound in place instead of being removed and added again.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<TV4SportEventListItem>() {
            override fun areItemsTheSame(oldItem: TV4SportEventListItem, newItem: TV4SportEventListItem): Boolean =
                oldItem.id == newItem.id
            override fun areContentsTheSame(
                oldItem: TV4SportEventListItem,
                newItem: TV4SportEventListItem
            ): Boolean =
                oldItem == newItem
        }

        enum class LayoutType { GRID, LIST }
    }
}
