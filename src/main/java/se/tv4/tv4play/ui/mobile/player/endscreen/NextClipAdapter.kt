/*
 * Shows clips as cards in a RecyclerView and lets ListAdapter diff new lists by clip id. Tapping a
 * card sends the clip and an asset click event, built from the tracking page name, to the
 * ItemClickListener. The card's more button sends only the clip to the same listener.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import android.view.LayoutInflater
import java.util.Calendar
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4playtab.databinding.CellCategoryPageSwipePlayableBinding

class NextClipAdapter(
    private val trackingPageName: String,
    private val clickListener: ItemClickListener,
) : ListAdapter<Clip, NextClipAdapter.NextContentCardViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: NextContentCardViewHolder, position: Int) {
        val clip = getItem(position)
        val card = holder.binding.playableFullDescriptionCard

        // Every card gets the same panel data, the page name with index 0, so the list position is
        // not recorded and only the clip id differs between cards.
        val panelTrackingId = PanelMetaData(holder.trackingPageName, null, null, 0)
        val assetMetaData = AssetMetaData(
            panelMetaData = panelTrackingId,
            assetId = clip.id,
        )

        // The click event is built on each tap from this clip's metadata and cast to an asset
        // click event.
        card.onCardClicked = { clickListener.onClipAssetClick(clip, assetMetaData.toClickEvent() as ClickEvent.AssetClickEvent) }
        card.onCardMoreButtonClicked = { clickListener.onClipClick(clip) }

        // Progress and label are hidden on these cards.
        card.bindClip(
            clip = clip,
            showProgress = false,
            showLabel = false,
            provideNowUtc = DeferredValue(10) as () -> Calendar,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextContentCardViewHolder {
        val binding = CellCategoryPageSwipePlayableBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return NextContentCardViewHolder(trackingPageName, binding)
    }

    class NextContentCardViewHolder(
        val trackingPageName: String,
        val binding: CellCategoryPageSwipePlayableBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Clip>() {
            // Rows match by clip id, and a matched row is rebound only when the clips differ by
            // equals.
            override fun areItemsTheSame(oldItem: Clip, newItem: Clip) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Clip, newItem: Clip) = oldItem == newItem
        }
    }
}
