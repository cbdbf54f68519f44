/*
 * Builds a grid span lookup: load-more items get the caller's span, episode, clip and sport-event
 * items get the show_all_grid_clip_item_span resource value, and every other item gets span 1.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import se.tv4.tv4play.ui.mobile.showall.ShowAllAdapter.ShowAllItemType.ITEM_TYPE_CLIP
import se.tv4.tv4play.ui.mobile.showall.ShowAllAdapter.ShowAllItemType.ITEM_TYPE_EPISODE
import se.tv4.tv4play.ui.mobile.showall.ShowAllAdapter.ShowAllItemType.ITEM_TYPE_LOAD_MORE
import se.tv4.tv4play.ui.mobile.showall.ShowAllAdapter.ShowAllItemType.ITEM_TYPE_SPORT_EVENT

fun newShowAllGridItemSpanSizeLookup(
    loadMoreSpan: Int,
    recyclerView: RecyclerView,
): GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // The adapter is read on each call; without one the type is null, no id matches, and the
        // span is 1.
        val adapter = recyclerView.adapter
        val type = adapter?.getItemViewType(position)
        val loadMoreType = ITEM_TYPE_LOAD_MORE.id
        if (type != loadMoreType) {
            if (type != ITEM_TYPE_EPISODE.id) {
                if (type != ITEM_TYPE_CLIP.id) {
                    if (type != ITEM_TYPE_SPORT_EVENT.id) {
                        return 1
                    }
                }
            }
            // The resource is read on every call, not cached.
            return recyclerView.resources.getInteger(R.integer.show_all_grid_clip_item_span)
        } else {
            return loadMoreSpan
        }
    }
}
