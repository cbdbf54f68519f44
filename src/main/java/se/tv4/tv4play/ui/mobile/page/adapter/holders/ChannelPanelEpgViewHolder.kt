/*
 * Holds the views of a channel EPG panel cell, along with the tracking objects and callbacks it is
 * given. It reports impressions for the panel and for the items of its nested list. A nested
 * decorator spaces the grid cells of that list.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.mobile.page.adapter.ContentPageActionHandler
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageChannelEpgPanelBinding

class ChannelPanelEpgViewHolder(
  itemView: View,
  internal val trackingManager: TrackingManager,
  internal val impressionCache: ImpressionCache,
  internal val onItemClick: ContentPageActionHandler,
  internal val onMoreButtonClick: (ChannelMoreInfoConfig) -> Unit,
  internal val onUpgradePackageCtaClicked: () -> Unit,
  internal val onLoadMorePanelItems: (String) -> Unit,
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {
  /**
   * The binding is created once from the item view and reused on every rebind of this holder.
   */
  internal val binding = CellContentPageChannelEpgPanelBinding.bind(itemView)
  /**
   * Left null when no panel metadata is set, so no panel impression is reported.
   */
  var panelMeta: PanelMetaData? = null

  /**
   * Adds half the margin on each inner side of a cell, so two cells next to each other end up a
   * full margin apart.
   */
  class ChannelEpgMarginDecorator(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      // A missing layout manager gives null here, and the span count then falls back to 1.
      val layoutManager = parent.layoutManager as GridLayoutManager?
      val spanCount = layoutManager?.spanCount ?: 1
      // The cast requires the parent to lay out its children with a GridLayoutManager, because
      // only its layout params carry spanIndex and spanSize.
      with(view.layoutParams as GridLayoutManager.LayoutParams) {
        // With spanCount 2 and margin 16, the cell at spanIndex 1 gets 8 on its left. The cell at
        // spanIndex 0 does not, so the first column stays flush.
        if (spanIndex != 0) outRect.left = margin / 2
        // The cell at spanIndex 0 with spanSize 1 gets 8 on its right, because 0 + 1 != 2. A
        // full-width cell ends at spanCount and gets no side offset.
        if (spanIndex + spanSize != spanCount) outRect.right = margin / 2
        // Every cell, whatever its column, gets the full margin below it.
        outRect.bottom = margin
      }
    }
  }

  /**
   * The panel impression comes first, when one exists, and is followed by whatever
   * collectImpressionAssets gathers from the nested list.
   */
  override fun getImpressions(): List<ImpressionEvent> {
    return listOfNotNull(panelMeta?.toImpressionEvent()) +
      binding.items.collectImpressionAssets()
  }
}
