/*
 * Two click handlers for the clip list first record the clicked panel's id in the view model's
 * panel source and then act on it. The menu handler opens a context menu for that panel. The play
 * handler marks the clip as selected and starts playback without autoplay.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import kotlin.Unit
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * Handler for clicks etc in the clip list
 * */
class ClipListClickHandler(private val fragment: ClipListFragment) : Function2<ContextMenuConfig, String, Unit> {
    override fun invoke(contextMenuConfig: ContextMenuConfig, panelId: String) {
        with(fragment.clipListViewModel) {
            // The copy keeps the rest of the stored source and swaps only the panel id. It must
            // run before newInstance below, which reads the source back.
            setPanelSource(getPanelSource().copy(id = panelId))
        }
        ContextMenuFragment.newInstance(
            contextMenuConfig.copy(),
            fragment.clipListViewModel.getPanelSource(),
        ).also {
            if (!it.isAdded) {
                it.show(fragment.childFragmentManager, "ContextMenuFragment")
            }
        }
    }
}

class ClipPlayClickHandler(private val fragment: ClipListFragment) : Function2<String, String, Unit> {
    override fun invoke(assetId: String, panelId: String) {
        with(fragment.clipListViewModel) {
            setPanelSource(getPanelSource().copy(id = panelId))
            // The new id flows through combinedState as selectedClipId, so the list is redrawn
            // with this clip selected.
            selectedClipState.value = assetId
        }
        fragment.playerViewModel.startPlayback(assetId, autoPlayType = AutoPlayType.NONE)
    }
}
