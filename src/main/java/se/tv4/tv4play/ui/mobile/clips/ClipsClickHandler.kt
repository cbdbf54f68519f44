/*
 * Routes a clip tap from the clips screen, with kind choosing between launching the player and
 * showing the context menu. Both paths build the same PagePanelSource from the panel id, the page
 * currently selected in the fragment's view model, and the fragment's page id. A missing state,
 * page or page id becomes an empty string, so a tap before any page has loaded still produces a
 * source.
 */
package se.tv4.tv4play.ui.mobile.clips

import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * Handles clip clicks: kind 0 opens the player for an asset id, any other kind opens the
 * context menu for a [ContextMenuConfig].
 */
class ClipsClickHandler(val fragment: ClipsFragment, val kind: Int) : Function2<Any, String, Unit> {
    override fun invoke(
        item: Any,
        panelId: String
    ) {
        when (kind) {
            0 -> {
                val assetId = item as String
                // The selected page is read at tap time, so the source describes whatever page was
                // showing when the user tapped.
                val page = this.fragment.clipsPageViewModel.combinedState.value?.selectedPage
                this.fragment.playerLauncher
                    .launch(
                        this.fragment.requireContext(),
                        assetId,
                        false,
                        false,
                        PagePanelSource(panelId, page?.id ?: "", page?.title ?: "", this.fragment.pageId ?: "", null)
                    )
            }

            else -> {
                val menuConfig = item as ContextMenuConfig
                val selectedPage = this.fragment.clipsPageViewModel.combinedState.value?.selectedPage
                val metaData = PagePanelSource(panelId, selectedPage?.id ?: "", selectedPage?.title ?: "", this.fragment.pageId ?: "", null)
                with(
                    ContextMenuFragment.Companion.newInstance(
                        menuConfig,
                        metaData
                    )
                ) {
                    // The tag "ContextMenuFragment" is passed along with the fragment.
                    if (!this.isAdded) {
                        // The menu goes into the clips fragment's child fragment manager, which
                        // ties it to that fragment's lifecycle.
                        show(this@ClipsClickHandler.fragment.childFragmentManager, "ContextMenuFragment")
                    }
                }
            }
        }
    }
}
