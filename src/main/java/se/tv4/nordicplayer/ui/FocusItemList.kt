package se.tv4.nordicplayer.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * A row of focusable items in their on-screen order. Null entries are items not shown, and are
 * skipped, so focus moves straight between the visible neighbours.
 */
class FocusItemList(private val items: Array<FocusRequester?>) {

    constructor(first: FocusRequester?, vararg rest: FocusRequester?) : this(arrayOf(first, *rest))

    /**
     * The visible item after (or, reversed, before) the given one; null at the end of the row or
     * when the item is not in the list.
     */
    fun getNextFocusItem(identifier: FocusRequester, reverse: Boolean): FocusRequester? {
        val visible = items.filterNotNull()
        val index = visible.indexOf(identifier)
        if (index < 0) return null
        return visible.getOrNull(if (reverse) index - 1 else index + 1)
    }

    /**
     * Links the item's left/previous and right/next focus to its neighbours in the row, and its
     * down focus to secondButton when given.
     */
    fun setFocusLinks(
        focusProperties: FocusProperties,
        firstButton: FocusRequester,
        secondButton: FocusRequester? = null,
    ) {
        getNextFocusItem(firstButton, reverse = true)?.let {
            focusProperties.left = it
            focusProperties.previous = it
        }
        getNextFocusItem(firstButton, reverse = false)?.let {
            focusProperties.right = it
            focusProperties.next = it
        }
        secondButton?.let { focusProperties.down = it }
    }

    /**
     * The visible neighbour to the left or right of the given item, wrapping round at the ends of
     * the row; null for other directions or when the item is the only one shown.
     */
    fun findFocusableNeighbourOrCycle(identifier: FocusRequester, direction: FocusDirection): FocusRequester? {
        val reverse = when (direction) {
            FocusDirection.Left -> true
            FocusDirection.Right -> false
            else -> return null
        }
        val visible = items.filterNotNull()
        if (identifier !in visible) return null
        return getNextFocusItem(identifier, reverse)
            ?: (if (reverse) visible.last() else visible.first()).takeIf { it != identifier }
    }
}
