/*
 * Runnable that focuses and marks selected the list row at the activity's selectedPosition, then
 * opens that row's programme if it is a TableauItem with an EPG item.
 */
package se.tv4.tv4play.ui.tv.channels

import se.tv4.tv4play.ui.tv.channels.TvChannelTableauAdapter.TvChannelTableauListItem.TableauItem

class FocusTableauItemRunnable(
    private val activity: TvChannelTableauActivity
) : Runnable {
    override fun run() {
        with(activity) {
            // Null when the row has no laid-out view yet; the safe calls then skip focus and
            // selection, but the EPG item is still opened.
            val viewHolder =
                binding.recyclerView.findViewHolderForAdapterPosition(
                    selectedPosition
                )
            viewHolder?.itemView?.requestFocus()
            viewHolder?.itemView?.isSelected = true
            val currentItem =
                channelTableauAdapter.currentList[selectedPosition]
            (currentItem as? TableauItem)?.epgItem?.let {
                this.openEpgItem(it)
            }
        }
    }
}
