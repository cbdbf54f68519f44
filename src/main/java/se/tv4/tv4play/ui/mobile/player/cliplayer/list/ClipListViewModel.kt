/*
 * Holds the clip list's selection and its panel source, which describes what to load. The source
 * is stored in SavedStateHandle under "panelSource", so it survives process recreation. Loading is
 * delegated to ClipsPageUseCase. The page result and the selection are merged into ClipListState
 * for the observer.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.math.max
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.clip.ClipsPageUseCase
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.common.util.livedata.combineLatest

/**
 * ViewModel for Clip list view
 */
class ClipListViewModel(
    val savedStateHandle: SavedStateHandle,
    val pageUseCase: ClipsPageUseCase,
) : ViewModel() {
    val selectedClipState = MutableLiveState<String?>(null)

    data class ClipListState(
        val selectedClipId: String?,
        val pageRequest: RequestState<PageWithPanels>?,
    )

    // Emits only once both the selected clip and the page request have a value
    val combinedState =
        combineLatest(selectedClipState.liveData, pageUseCase.pageState.liveData) { selectedId, pageRequest ->
            ClipListState(selectedId, pageRequest)
        }

    /**
     * Only a non-blank pageId loads a whole page. Otherwise a non-blank contentId loads the
     * asset's panels. If both are blank, a single panel is loaded by id, with an empty title if
     * none is set.
     */
    fun loadPanelSource() = with(getPanelSource()) {
        // The page slug is carried as pageId, the panel id as id.
        if (pageId.isBlank()) {
            if (!contentId.isNullOrBlank()) {
                pageUseCase.loadAssetPanels(contentId)
            } else {
                pageUseCase.loadSinglePanel(id, title.orEmpty())
            }
        } else {
            pageUseCase.loadPage(pageId)
        }
    }

    fun findSelectedPanel(): ClipsPanel? {
        val pageWithPanels = (pageUseCase.pageState.value as? RequestState.Success)?.data
        // Returns null until the page request succeeds. It also returns null if the matching panel
        // is not a ClipsPanel.
        val clipsPanel = pageWithPanels?.content?.panels?.find { it.id == getPanelSource().id } as? ClipsPanel
        return clipsPanel
    }

    fun getSelectedClipIndex(): Int {
        val clipsPanel = findSelectedPanel()
        val index = clipsPanel?.content?.items?.indexOfFirst { it.id == selectedClipState.value } ?: 0
        // indexOfFirst gives -1 when no item matches, including when nothing is selected. The
        // clamp turns that into 0, so a missing panel or a missing clip both point at the first
        // item.
        return max(0, index)
    }

    fun getPanelSource() = savedStateHandle.get<PagePanelSource>("panelSource") ?: PagePanelSource.EMPTY

    fun setPanelSource(panelSource: PagePanelSource) {
        savedStateHandle["panelSource"] = panelSource
    }
}
