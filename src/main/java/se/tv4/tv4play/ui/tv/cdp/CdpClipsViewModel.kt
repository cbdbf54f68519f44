/*
 * Loads a program's clip panels once through the CDP API, then grows single panels through the
 * panel API, publishing each result as a State. Each extra page replaces one panel by id in
 * `panels`, and the whole list is republished as ShowContent. `loadingPanels` keeps a panel from
 * being fetched twice at once.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import timber.log.Timber

/**
 * The clip panels of a program for [CdpClipsActivity]; a panel grows a page at a time.
 */
class CdpClipsViewModel(
    private val cdpApi: CdpApi,
    private val panelApi: PanelApi,
) : ViewModel() {

    sealed class State {
        object Loading : State()
        object ErrorLoadingClips : State()
        data class ShowContent(val panels: List<ClipsPanel>) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /** Ids of the panels whose next page is being fetched. */
    val loadingPanels = mutableSetOf<String>()

    private var panels: List<ClipsPanel> = emptyList()

    fun loadClips(programAssetId: String) {
        mutableState.value = State.Loading
        viewModelScope.launch {
            try {
                val program = cdpApi.fetchCdpProgram(programAssetId, true)
                // A program without CDP content or clip panels yields an empty list, so
                // ShowContent may hold no panels.
                panels = program.cdpContent?.clipsPanels.orEmpty()
                mutableState.value = State.ShowContent(panels)
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch clips of $programAssetId")
                mutableState.value = State.ErrorLoadingClips
            }
        }
    }

    /**
     * Fetches the next page of [panel]'s clips unless it is already loading or has no more.
     */
    fun loadMoreClips(panel: ClipsPanel) {
        // `add` returns false when the id is already present, so a second call during a fetch
        // returns here. The id is removed on completion, whether the fetch succeeded or failed.
        if (!panel.content.pagination.hasNextPage || !loadingPanels.add(panel.id)) return
        viewModelScope.launch {
            try {
                val next = panelApi.getPanel(panel.id, panel.content.pagination.nextPageOffset, PAGE_SIZE) as ClipsPanel
                // Keeps the given panel but takes the next page's content, with the old items
                // placed before the new ones. For example, 12 loaded items plus 12 fetched items
                // give 24, with the pagination taken from the new page.
                val grown = panel.copy(content = next.content.copy(items = panel.content.items + next.content.items))
                panels = panels.map { if (it.id == grown.id) grown else it }
                mutableState.value = State.ShowContent(panels)
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch more clips of panel ${panel.id}")
            }
        }.invokeOnCompletion { loadingPanels.remove(panel.id) }
    }

    companion object {
        private const val PAGE_SIZE = 12
    }
}
