package app.tv.clip

import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem

// action tells which view holder created the callback; both behave the same
class TV4ClipItemAction(
    @JvmField val item: TV4ClipListItem,
    @JvmField val action: Int
) : () -> Unit {
    override fun invoke() {
        // A null onClick makes this a no-op; action plays no part.
        item.onClick?.invoke()
    }
}
