package focus

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListAdapter
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

/**
 * Item focus of one row of a TV4MultipleListAdapter: hands the row's item, the row position and the
 * focused item position to the row holder's callback. [kind] names the holder type.
 */
class ItemFocusHandler(
    private val holder: RecyclerView.ViewHolder,
    private val item: TV4MultipleListItem,
    private val position: Int,
    private val kind: Int,
) : (Int) -> Unit {
    override fun invoke(itemPosition: Int) {
        val callback = when (kind) {
            1 -> (holder as TV4MultipleListAdapter.MultipleAssetGridViewHolder).callback
            2 -> (holder as TV4MultipleListAdapter.MultipleClipGridViewHolder).callback
            3 -> (holder as TV4MultipleListAdapter.MultipleClipViewHolder).callback
            4 -> (holder as TV4MultipleListAdapter.MultiplePageGridViewHolder).callback
            5 -> (holder as TV4MultipleListAdapter.MultiplePageViewHolder).callback
            6 -> (holder as TV4MultipleListAdapter.MultipleProgramGridViewHolder).callback
            7 -> (holder as TV4MultipleListAdapter.MultipleProgramViewHolder).callback
            8 -> (holder as TV4MultipleListAdapter.MultipleSportEventGridViewHolder).callback
            9 -> (holder as TV4MultipleListAdapter.MultipleSportEventViewHolder).callback
            else -> (holder as TV4MultipleListAdapter.MultipleTabsViewHolder).callback
        }
        callback(item, position, itemPosition)
    }
}
