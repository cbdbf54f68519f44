/*
 * Forwards a tap on a My List grid cell to the click listener of its view holder. It passes the
 * unwrapped clip or program and the holder's asset metadata turned into a click event, or null
 * when the holder has no metadata.
 */
package se.tv4.tv4play.ui.tv.mylist

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.events.ClickEvent

class MyListItemClickAction(
    private val viewHolder: RecyclerView.ViewHolder,
    private val item: MyListGridAdapter.MyListItem,
    private val index: Int
) : () -> Unit {

    // index 0: clip item, otherwise: program item
    override fun invoke() {
        when (index) {
            0 -> {
                // The casts assume that index 0 pairs a MyListClip holder with a ClipItem, and
                // that any other index pairs a MyListProgram with a ProgramItem; a mismatch throws
                // ClassCastException.
                val holder = viewHolder as MyListGridAdapter.MyListClip
                holder.onItemClickListener.onClipClicked(
                    (item as MyListGridAdapter.MyListItem.ClipItem).clip,
                    holder.assetMetaData?.toClickEvent() as ClickEvent.AssetClickEvent?
                )
            }

            else -> {
                val holder = viewHolder as MyListGridAdapter.MyListProgram
                holder.onItemClickListener.onProgramClicked(
                    (item as MyListGridAdapter.MyListItem.ProgramItem).program,
                    holder.assetMetaData?.toClickEvent() as ClickEvent.AssetClickEvent?
                )
            }
        }
    }
}
