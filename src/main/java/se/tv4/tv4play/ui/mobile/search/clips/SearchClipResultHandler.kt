/*
 * Handles taps in the clip search results, with one class acting as two different two-argument
 * callbacks chosen by an integer kind. Kind 0 passes the tapped item, its click event and the
 * fragment's context to the search view model. Any other kind opens the clip's context menu in the
 * fragment's child fragment manager. onMoreClicked builds a kind-1 handler and calls it at once
 * with the page name taken from the result's tracking data.
 */
package se.tv4.tv4play.ui.mobile.search.clips

import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.search.common.SearchItem

class SearchClipResultHandler(
    private val fragment: SearchClipResultsFragment,
    private val handlerKind: Int,
) : (Any?, Any?) -> Unit {
    /** The handler of result clicks; its [onMoreClicked] opens the context menu. */
    constructor(fragment: SearchClipResultsFragment) : this(fragment, 0)

    /** Opens the clip's context menu, tracked under the page name of the result's tracking data. */
    fun onMoreClicked(item: SearchItem.SearchClipItem, assetMetaData: AssetMetaData) =
        SearchClipResultHandler(fragment, 1).invoke(item, assetMetaData.panelMetaData.pageName)

    /**
     * Both arguments are untyped, so their meaning depends on the kind: kind 0 needs a ClickEvent
     * as p2, and any other kind needs a page-name String. A mismatch throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (handlerKind) {
            0 -> {
                val item = p1 as SearchItem.SearchClipItem
                val itemTracking = p2 as ClickEvent
                fragment.searchViewModel.clickItem(fragment.requireContext(), item, itemTracking)
            }
            else -> {
                val item = p1 as SearchItem.SearchClipItem
                val pageTrackingName = p2 as String
                // Reuse an existing context menu if one is already attached
                val menu =
                    fragment.childFragmentManager
                        .findFragmentByTag("ContextMenuFragment") as ContextMenuFragment?
                        ?: ContextMenuFragment.newInstance(
                            config = clipToContextMenuConfig(item.asset),
                            panelSource = PagePanelSource.fromPageName(pageTrackingName),
                        )
                // Only a menu that is not yet added gets shown, so a repeated tap while the menu
                // is attached does not show it a second time.
                if (!menu.isAdded) {
                    menu.show(fragment.childFragmentManager, "ContextMenuFragment")
                }
            }
        }
    }
}
