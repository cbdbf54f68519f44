package app.tv.clip

import android.view.View
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem

// action tells which view holder created the callback; both behave the same
class TV4ClipItemViewAction(
    @JvmField val item: TV4ClipListItem,
    @JvmField val action: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The view is ignored, and a null onLongClick does nothing.
        item.onLongClick?.invoke()
    }
}
