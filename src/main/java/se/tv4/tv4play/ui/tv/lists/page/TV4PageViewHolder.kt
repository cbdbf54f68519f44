/*
 * Binds one page card: it sets the title, the gradient tint and the rounded image, and wires the
 * focus and click callbacks. It also keeps the asset tracking data built from the list's panel
 * data, which the impression code reads back through getImpressions.
 */
package se.tv4.tv4play.ui.tv.lists.page

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4playtab.databinding.CellTvPageGridBinding

class TV4PageViewHolder(
    private val binding: CellTvPageGridBinding,
    internal val onItemFocus: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(binding.root),
    ImpressionProvider {

    /**
     * Rebuilt on every bind, and null when the list has no panel data.
     */
    private var assetMetaData: AssetMetaData? = null

    /**
     * Returns the panel impression first, then the asset impression. With no panel data both are
     * null and the list is empty.
     */
    override fun getImpressions(): List<ImpressionEvent> =
        listOfNotNull(
            assetMetaData?.panelMetaData?.toImpressionEvent(),
            assetMetaData?.toImpressionEvent()
        )

    fun bind(item: TV4PageItem, panelMetaData: PanelMetaData?) {
        assetMetaData = if (panelMetaData != null) {
            panelMetaData.createAssetMetaData(item.page, null)
        } else {
            null
        }

        // Report the focused position to the list
        binding.contentLayout.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Read when focus arrives rather than at bind time, so it reflects the card's
                // current adapter position.
                onItemFocus?.invoke(bindingAdapterPosition)
            }
        }

        val clickListener = View.OnClickListener {
            item.onClick?.invoke()
        }

        // Listeners are replaced on each bind, so a recycled holder acts for its new item.
        binding.contentLayout.setOnClickListener(clickListener)
        binding.title.text = item.page.title
        item.page.images?.image16x9?.backgroundColor?.let {
            // Color.parseColor throws IllegalArgumentException for a string it can't parse, so
            // backgroundColor must be a colour string such as #RRGGBB.
            binding.imageGradient.background?.setTint(Color.parseColor(it))
        }
        ImageRender.loadRoundedCorners(
            context = itemView.context,
            view = binding.image,
            url = item.page.images?.image16x9?.url,
            placeholderParameters = ContextCompat.getDrawable(
                binding.root.context,
                R.drawable.placeholder_category_card
            ),
            cornerRadius = R.dimen.corner_radius_normal
        )
    }
}
