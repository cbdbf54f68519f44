/*
 * Binds highlight items to description cards in a RecyclerView list adapter. DiffUtil matches
 * items by assetId and then compares them for equality, so an item for the same asset with changed
 * fields is rebound in place. Binding wires click and long-click to the item's own handlers, loads
 * its thumbnail and program label, and stores its tracking metadata on the holder, which reports
 * it as an impression event.
 */
package se.tv4.tv4play.ui.tv.lists.highlight

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.createProgramLabelParams
import se.tv4.tv4play.ui.tv.lists.highlight.model.TV4HighlightListItem

/*
 * TV4HighlightAdapter
 *
 * Adapter for the highlights row in the TV UI.
 */

class TV4HighlightAdapter(
    callback: DiffUtil.ItemCallback<TV4HighlightListItem>
) : ListAdapter<TV4HighlightListItem, RecyclerView.ViewHolder>(callback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TV4HighlightListItem>() {
            override fun areItemsTheSame(
                oldItem: TV4HighlightListItem,
                newItem: TV4HighlightListItem
            ): Boolean {
                // Identity is the asset id alone, so two items for the same asset count as one row
                // even if other fields differ.
                return oldItem.assetId == newItem.assetId
            }

            override fun areContentsTheSame(
                oldItem: TV4HighlightListItem,
                newItem: TV4HighlightListItem
            ): Boolean {
                // Any difference reported by the model's equals makes that row rebind.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return TV4HighlightViewHolder(
            TV4BasicDescriptionCard(
                parent.context,
                // The card's layout is the holder's view, so it is not added to the card itself.
                attachToRoot = false,
                imageRatio = TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.HIGH
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        with(holder as TV4HighlightViewHolder) {
            val model = getItem(position)
            // Set on every bind, so a recycled holder never reports the previous item's
            // impression.
            assetMetaData = model.assetMetaData

            card.onCardClicked = {
                model.onClick()
            }
            card.onCardLongClicked = {
                model.onLongClick()
            }
            card.update(
                imageUrl = model.thumbnail,
                labelParams = createProgramLabelParams(model.programAsset)
            )
        }
    }

    internal class TV4HighlightViewHolder(
        val card: TV4BasicDescriptionCard
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        companion object {
            const val VIEW_TYPE = 0
        }

        var assetMetaData: AssetMetaData? = null

        /**
         * Null when no metadata is bound; otherwise one impression event for the bound asset.
         */
        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let { listOf(it.toImpressionEvent()) }
    }
}
