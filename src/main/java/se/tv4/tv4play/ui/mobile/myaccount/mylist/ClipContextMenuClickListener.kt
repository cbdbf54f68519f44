/*
 * Turns a tap on a clip row's menu into a context-menu request, building the config from the clip
 * and passing it to the view holder's listeners.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.view.View
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig

class ClipContextMenuClickListener(
    val viewHolder: MyListAdapter.ClipViewHolder,
    val item: MyListAdapter.MyListItem.ClipItem,
    val viewType: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        viewHolder.listeners.onContextMenuRequested(
            clipToContextMenuConfig(item.clip)
        )
    }
}
