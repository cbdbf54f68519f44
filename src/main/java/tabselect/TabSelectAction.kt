package tabselect

import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem
import se.tv4.tv4play.ui.tv.tabs.BaseTabsFragment

/**
 * Handles tab selection for a specific [TV4MultipleListItem.TV4MultipleListTabsListItem].
 * Stores the selected tab index on the fragment and passes the matching tab to
 * [BaseTabsFragment.onTabSelected].
 */
class TabSelectAction(
    private val fragment: BaseTabsFragment,
    private val tabs: TV4MultipleListItem.TV4MultipleListTabsListItem,
) : (TV4MultipleListItem, Int, Int) -> Unit {

    override fun invoke(
        item: TV4MultipleListItem,
        subdivisionIndex: Int,
        tabIndex: Int,
    ) {
        // Nothing is stored or selected while the fragment is not added.
        if (!fragment.isAdded) return

        fragment.focusIndex = tabIndex
        // tabIndex must be a valid index into tabs.items, otherwise this lookup throws after
        // focusIndex is already set.
        val selectedTab: TV4TabListItem = tabs.items[tabIndex]
        fragment.onTabSelected(selectedTab)
    }
}
