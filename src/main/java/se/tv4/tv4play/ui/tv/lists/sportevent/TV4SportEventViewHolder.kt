/*
 * Binds one sport event item to a full description card and reports impressions for it. bind has
 * to run before getImpressions can return anything. It builds the asset metadata from the panel
 * metadata, wires click, long click and focus to the item's callbacks, and fills the card. Without
 * panel metadata the holder reports no impressions.
 */
package se.tv4.tv4play.ui.tv.lists.sportevent

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindSportEvent
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem

@StabilityInferred(parameters = 0)
class TV4SportEventViewHolder(
    val card: TV4FullDescriptionCard,
    val onItemFocus: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
    var assetMetaData: AssetMetaData? = null

    /**
     * Returns the panel impression first and then the asset impression. A null assetMetaData gives
     * an empty list.
     */
    override fun getImpressions(): List<ImpressionEvent> =
        listOfNotNull(
            assetMetaData?.panelMetaData?.toImpressionEvent(),
            assetMetaData?.toImpressionEvent()
        )

    fun bind(item: TV4SportEventListItem, data:PanelMetaData?){
        // Reassigned on every bind, so a recycled holder drops the previous item's metadata, and
        // null panel data clears it.
        assetMetaData = data?.createAssetMetaData(item.sportEvent, null)

        card.onCardClicked = {
            item.onClick?.invoke()
        }

        card.onCardLongClicked = {
            item.extraAction?.invoke()
        }

        card.onCardFocusChange = { hasFocus ->
            if (hasFocus) {
                // The position is read when focus arrives, not at bind time, so it follows moves.
                // It can be NO_POSITION, which is -1, while a layout is pending.
                onItemFocus?.invoke(adapterPosition)
            }
        }

        // Passes a lambda that asks DateTimeUtils for a new GMT calendar each time the card calls
        // it.
        card.bindSportEvent(item.sportEvent) { DateTimeUtils.gmtCalendar() }
    }
}
