/*
 * Binds a regular clip item onto a full-description card, wiring clicks and long clicks to the
 * item and focus to the list. It keeps the asset metadata that its impressions are built from.
 * That metadata is rebuilt on each bind, so impressions describe the clip currently shown.
 */
package se.tv4.tv4play.ui.tv.lists.clip

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.ClipPublishFormatter
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem

class TV4ClipViewHolder(
    val card: TV4FullDescriptionCard,
    internal val onFocusChange: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

    var assetMetaData: AssetMetaData? = null

    override fun getImpressions(): List<ImpressionEvent> {
        return listOfNotNull(assetMetaData?.panelMetaData?.toImpressionEvent(), assetMetaData?.toImpressionEvent())
    }

    fun bind(item: TV4ClipListItem, isSelected: Boolean, panelMetaData: PanelMetaData?) {
        // Null when no panel metadata is passed, which makes getImpressions return an empty list.
        assetMetaData = panelMetaData?.let { it.createAssetMetaData(asset = item.clip, searchTerm = null) }
        card.onCardClicked = { item.onClick?.invoke() }
        card.onCardLongClicked = { item.onLongClick?.invoke() }
        card.onCardFocusChange = { hasFocus ->
            if (hasFocus) {
                // Uses the position at focus time, which is RecyclerView.NO_POSITION if the holder
                // is no longer bound to the adapter.
                onFocusChange?.invoke(bindingAdapterPosition)
            }
        }
        card.isSelected = isSelected
        card.bindCard(
            imageUrl = item.thumbnail,
            title = item.title,
            showDetails = true,
            cardDetailsText = ClipPublishFormatter.formatPublishDate(itemView.context, item.programName, item.date)
        )
    }
}
