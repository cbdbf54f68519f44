/*
 * Makes the upgrade package call to action fill a whole row of the channel grid, while every other
 * item takes a single column.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import androidx.recyclerview.widget.GridLayoutManager
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemType
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter

/**
 * Lets the upgrade package call to action span the whole row.
 */
class ChannelEpgSpanSizeLookup(
  val adapter: ChannelPanelItemsAdapter,
  val manager: GridLayoutManager,
) : GridLayoutManager.SpanSizeLookup() {
  /**
   * With a spanCount of 3, the call to action returns 3 and sits alone on its row, and any other
   * view type returns 1, so three such items share one row.
   */
  override fun getSpanSize(position: Int): Int =
    if (adapter.getItemViewType(position) == ChannelPanelItemType.UPGRADE_PACKAGE_CTA.ordinal) manager.spanCount else 1
}
