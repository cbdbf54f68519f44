/*
 * Supplies clip cards to a RecyclerView, giving each holder one full-description card and choosing
 * a regular or a news holder from each item's type. The item type's ordinal is the view type:
 * getItemViewType produces it, onCreateViewHolder turns it back into a holder, and
 * onBindViewHolder fills that holder from the current item. The owning list sets onItemFocus,
 * panelMetaData and cardSizeOverride. panelMetaData is read at every bind, while cardSizeOverride
 * is read only when a holder is created. Both holder kinds report impressions only if panel
 * metadata was set when they were last bound.
 */
package se.tv4.tv4play.ui.tv.lists.clip

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.ClipPublishFormatter
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.createNewsClipLabelParams
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItemType

class TV4ClipAdapter(
    private val useWaterMarkOnSelectedItem: Boolean,
    private val listType: Companion.ListType
) : ListAdapter<TV4ClipListItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        enum class ListType {
            GRID,
            LIST
        }

        /**
         * Items with equal ids count as the same row, so a changed title or thumbnail under the
         * same id is redrawn in place instead of being removed and inserted again.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<TV4ClipListItem>() {

            override fun areItemsTheSame(
                oldItem: TV4ClipListItem,
                newItem: TV4ClipListItem
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: TV4ClipListItem,
                newItem: TV4ClipListItem
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    private val selectedIndex: Int = -1

    var onItemFocus: ((Int) -> Unit)? = null
    var panelMetaData: PanelMetaData? = null
    var cardSizeOverride: TV4FullDescriptionCard.TV4FullDescriptionCardSize? = null

    /**
     * The enum ordinal is the view type, and onCreateViewHolder reverses it with
     * values()[viewType]; for example, a NEWS item at position 3 yields NEWS's ordinal and gets a
     * news holder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val isSelected = selectedIndex == position && useWaterMarkOnSelectedItem

        when (holder) {

            is TV4ClipViewHolder -> {
                holder.bind(getItem(position), isSelected, panelMetaData)
            }

            is TV4NewsClipViewHolder -> {
                val item = getItem(position)
                // Rebuilt on every bind so impressions name the clip now shown; without panel
                // metadata it is null and getImpressions returns an empty list.
                holder.assetMetaData = panelMetaData?.let { it.createAssetMetaData(item.clip, null) }
                val card = holder.card
                card.onCardClicked = { item.onClick?.invoke() }
                card.onCardLongClicked = { item.onLongClick?.invoke() }
                card.onCardFocusChange = { hasFocus ->
                    if (hasFocus) {
                        // Reports the holder's position at focus time, not the position it was
                        // bound at, so it stays right after items are inserted above it;
                        // onItemFocus is read from the adapter on each focus, so a later
                        // assignment also reaches news holders that already exist.
                        onItemFocus?.invoke(holder.bindingAdapterPosition)
                    }
                }
                card.isSelected = isSelected
                card.bindCard(
                    imageUrl = item.thumbnail,
                    title = item.title,
                    isNews = true,
                    showDetails = true,
                    showProgramLabel = true,
                    cardDetailsText = ClipPublishFormatter.formatPublishDate(
                        holder.itemView.context,
                        item.programName,
                        item.date
                    ),
                    labelParams = createNewsClipLabelParams(item.clip, card.context)
                )
            }

            else -> throw IllegalStateException("Unsupported view holder $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // The size is fixed when the holder is built, so a cardSizeOverride set after holders
        // exist only affects holders created afterwards.
        val size = when (listType) {
            ListType.GRID -> TV4FullDescriptionCard.TV4FullDescriptionCardSize.STRETCH
            ListType.LIST -> cardSizeOverride ?: TV4FullDescriptionCard.TV4FullDescriptionCardSize.STANDARD
        }
        // The card's layout is the holder's view, so it is not added to the card itself.
        val listItem = TV4FullDescriptionCard(context, attachToParent = false, cardSize = size)
        return when (TV4ClipListItemType.values()[viewType]) {
            // The regular holder receives onItemFocus as it is at creation time and keeps that
            // reference.
            TV4ClipListItemType.REGULAR -> TV4ClipViewHolder(listItem, onItemFocus)
            TV4ClipListItemType.NEWS -> TV4NewsClipViewHolder(listItem)

        }
    }

    inner class TV4NewsClipViewHolder(
        val card: TV4FullDescriptionCard,
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent> {
            return listOfNotNull(assetMetaData?.panelMetaData?.toImpressionEvent(), assetMetaData?.toImpressionEvent())
        }
    }
}
