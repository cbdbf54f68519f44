/*
 * Handles a tap on a My List card by picking the click callback from the item's view type and
 * passing on the program or clip together with a click event built from the holder's tracking
 * data.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.events.ClickEvent

class CardClickAction(
    private val holder: RecyclerView.ViewHolder,
    private val item: MyListAdapter.MyListItem,
) : () -> Unit {
    override fun invoke() {
        // Items of any other type, such as the tab row, match no branch, so tapping them does
        // nothing.
        when (item.itemType) {
            MyListAdapter.ProgramViewHolder.viewType -> {
                holder as MyListAdapter.ProgramViewHolder
                item as MyListAdapter.MyListItem.ProgramItem
                // The nullable cast lets missing tracking data pass a null event, but a click
                // event that is not an AssetClickEvent would throw ClassCastException.
                holder.clickListeners.onProgramClicked(item.programAsset, event = holder.assetTrackingData?.toClickEvent() as ClickEvent.AssetClickEvent?)
            }

            MyListAdapter.ClipViewHolder.viewType -> {
                holder as MyListAdapter.ClipViewHolder
                item as MyListAdapter.MyListItem.ClipItem
                holder.listeners.onClipClicked(item.clip, event = holder.assetTrackingData?.toClickEvent() as ClickEvent.AssetClickEvent?)
            }
        }
    }
}
