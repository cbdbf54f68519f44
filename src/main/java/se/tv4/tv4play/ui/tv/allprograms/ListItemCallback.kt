package se.tv4.tv4play.ui.tv.allprograms

import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

// Item-focus callback of a multiple list (item, list position, item position); [kind] selects the screen held in target.
class ListItemCallback(private val target: Any, private val kind: Int) : (TV4MultipleListItem, Int, Int) -> Unit {
    override fun invoke(item: TV4MultipleListItem, listPosition: Int, itemPosition: Int) {
        when (kind) {
            // Kind 2 (ClipsFragment): an item of the clip panels has focus, so focus is restored there.
            else -> (target as ClipsFragment).focusOnPages = false
        }
    }
}
