package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import kotlin.Unit
import kotlin.jvm.functions.Function2
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * Handler for clicks etc in the clip list
 * */
class ClipListClickHandler(private val fragment: ClipListFragment) : Function2<ContextMenuConfig, String, Unit> {
    override fun invoke(contextMenuConfig: ContextMenuConfig, panelId: String) {
        with(fragment.getClipListViewModel()) {
            // This runs before the menu is built, so the getPanelSource() call below already
            // carries the clicked panel's id.
            savedStateHandle.c(getPanelSource().copy(panelId = panelId), "panelSource")
        }
        ContextMenuFragment.newInstance(
            ContextMenuConfig.copyOf(contextMenuConfig, 6),
            fragment.getClipListViewModel().getPanelSource(),
        ).also {
            if (!it.M()) {
                it.show(fragment.childFragmentManager, "ContextMenuFragment")
            }
        }
    }
}

class ClipPlayClickHandler(private val fragment: ClipListFragment) : Function2<String, String, Unit> {
    override fun invoke(assetId: String, panelId: String) {
        with(fragment.getClipListViewModel()) {
            savedStateHandle.c(getPanelSource().copy(panelId = panelId), "panelSource")
            // The panel and selected clip are recorded before playback starts, so the list
            // highlights the clip being played.
            selectedClipState.value = assetId
        }
        fragment.playerViewModel.value.startPlayback(assetId, autoPlayType = AutoPlayType.NONE)
    }
}
