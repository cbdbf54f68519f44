package se.tv4.tv4play.ui.tv.allprograms

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.AlphabeticalProgramsPage
import se.tv4.tv4play.domain.model.content.page.PageContent
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

class AllProgramsViewModel(private val pageApi: PageApi) : ViewModel() {
  sealed class AllProgramsState {
    object Loading : AllProgramsState()
    data class Error(val throwable: RemoteApiException) : AllProgramsState()
    data class ShowPrograms(val page: AlphabeticalProgramsPage,
                            val isFreshLoad: Boolean) : AllProgramsState()
  }

  private val _state = MutableLiveState<AllProgramsState>(AllProgramsState.Loading)
  val state: MutableLiveState<AllProgramsState> = _state

  /** The screen's states as the all-programs fragment reads them, with where focus starts. */
  sealed class State {
    object Loading : State()
    /** A null starting row leaves focus where it is, as for an appended page. */
    data class Loaded(val allPrograms: AlphabeticalProgramsPage,
                      val startingRow: Int?,
                      val startingColumn: Int?) : State()
    data class Error(val throwable: RemoteApiException) : State()
  }

  /** Holds [state] in the fragment's form. */
  class StateHolder(val state: LiveData<State>)

  /**
   * A fresh load starts focus on the first program of the first grid; an appended page leaves
   * focus where it is.
   */
  val stateHolder = StateHolder(_state.liveData.map { allProgramsState ->
    when (allProgramsState) {
      is AllProgramsState.Loading -> State.Loading
      is AllProgramsState.ShowPrograms ->
        if (allProgramsState.isFreshLoad) State.Loaded(allProgramsState.page, 0, 0)
        else State.Loaded(allProgramsState.page, null, null)
      is AllProgramsState.Error -> State.Error(allProgramsState.throwable)
    }
  })

  internal var fetchJob: Job? = null
  private var loadedPage: AlphabeticalProgramsPage? = null

  fun fetchMoreProgramsIfApplicable(
      panelIndex: Int,
      itemIndex: Int,
  ) {
    // Does nothing until a first page has loaded or when the server reports no next page.
    loadedPage
        ?.takeIf { it.content.pagination.hasNextPage }
        ?.takeIf { page ->
          val measuredCurrentIndex = computeAdjustedIndex(
              page, panelIndex, itemIndex)

          // Passing Int.MAX_VALUE puts every grid panel before the index, so this gives the total.
          // For grid panels of 48 and 20 items it is 48 + 19 = 67.
          val sumOfIndexes = computeAdjustedIndex(
              page,
              Int.MAX_VALUE,
              0)

          val remainingToLastItem = sumOfIndexes.minus(measuredCurrentIndex)
          // Starts the next page once fewer than 16 items remain before the last one.
          remainingToLastItem < 16
        }
        ?.let {
          // Cancels any earlier fetch so its response cannot overwrite the newer result.
          fetchJob?.cancel()
          val job = viewModelScope.launch {
            try {
              it
                  .apply {
                    val pageResponse = pageApi.getAlphabeticalProgramsPage(content.pagination.nextPageOffset, 48)
                    val result = pageResponse.mergeWith(it)

                    loadedPage = result
                    _state.value = AllProgramsState.ShowPrograms(result, false)
                  }
            } catch (e: RemoteApiException) {
              _state.value = AllProgramsState.Error(e)
            }
          }
          fetchJob = job
          job.invokeOnCompletion {
            // A newer fetch may already have replaced this job, so the field is cleared only if it
            // still holds this one.
            if (fetchJob === job) {
              fetchJob = null
            }
          }
        }
  }

  fun fetchPrograms() {
    fetchJob?.cancel()
    val job = viewModelScope.launch {
      try {
        val pageResponse = pageApi.getAlphabeticalProgramsPage(0, 48)
        loadedPage = pageResponse
        _state.value = AllProgramsState.ShowPrograms(pageResponse, true)
      } catch (e: RemoteApiException) {
        _state.value = AllProgramsState.Error(e)
      }
    }
    fetchJob = job
    job.invokeOnCompletion {
      if (fetchJob === job) {
        fetchJob = null
      }
    }
  }

  companion object {
    private fun computeAdjustedIndex(
        page: AlphabeticalProgramsPage,
        index: Int,
        indexWithinPanel: Int,
    ): Int {
      var adjustedIndex = 0
      // Only grid panels are counted, so panelIndex is a position among grid panels, not among all
      // panels.
      val gridPanels = page.content.panels.filterIsInstance<ProgramGridPanel>()
      val lastPanelIndex = gridPanels.lastIndex
      for ((panelIndex, panel) in gridPanels.withIndex()) {
        if (panelIndex < index) {
          if (panelIndex == lastPanelIndex) {
            // Since this is the last panel the size might change after we load more items.
            // So let's treat only part of it as if consumed, so if the items size changes the current index
            // won't point to somewhere else.
            adjustedIndex += panel.items.lastIndex
          } else {
            // If this is not the last panel we know that the user haven't focused any more items
            // than are included, so no need to transform like for the last page.
            adjustedIndex += panel.items.size
          }
        } else if (panelIndex == index) {
          adjustedIndex += indexWithinPanel
        }
      }
      return adjustedIndex
    }

    /**
     * The programs loaded so far followed by this next page. A grid panel that continues the last
     * loaded one (same id) is joined to it; the paging is this page's.
     */
    private fun AlphabeticalProgramsPage.mergeWith(loaded: AlphabeticalProgramsPage): AlphabeticalProgramsPage {
      val panels = loaded.content.panels.toMutableList()
      content.panels.forEach { panel ->
        val last = panels.lastOrNull()
        if (panel is ProgramGridPanel && last is ProgramGridPanel && last.id == panel.id) {
          panels[panels.lastIndex] = ProgramGridPanel(last.id, last.items + panel.items, last.title)
        } else {
          panels.add(panel)
        }
      }
      return loaded.copy(content = PageContent(panels, content.pagination))
    }
  }
}
