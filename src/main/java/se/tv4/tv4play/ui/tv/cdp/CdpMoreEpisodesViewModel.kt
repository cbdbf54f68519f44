/*
 * Loads a season's first page of episodes and further pages on request, publishing ShowLoading,
 * ShowContent or ShowError through one LiveData. The activity must fill seasons before calling
 * loadSeason, which maps a season number to its id. selectedSeason holds the last season published
 * with content, and later page requests extend it. Only one first-page load runs at a time,
 * because a new one cancels the old.
 */
package se.tv4.tv4play.ui.tv.cdp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import timber.log.Timber

/**
 * Loads the episodes of one season at a time for [CdpMoreEpisodesActivity], a page at a time.
 */
class CdpMoreEpisodesViewModel(private val cdpApi: CdpApi) : ViewModel() {

    /**
     * ShowContent may carry a null season.
     */
    sealed class State {
        object ShowLoading : State()
        object ShowError : State()
        data class ShowContent(val season: SeasonWithEpisodes?) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /** The seasons of the series; [loadSeason] looks the season up here by number. */
    var seasons: List<ParcelableSeason> = emptyList()

    var selectedSeason: SeasonWithEpisodes? = null
    var loadJob: Job? = null
    var loadMoreJob: Job? = null

    fun loadSeason(seasonNumber: Int) {
        val season = seasons.firstOrNull { it.seasonNumber == seasonNumber } ?: return
        // Cancels a running load so that a slower response for an earlier season cannot overwrite
        // this one. The cancelled fetch ends in the CancellationException branch and publishes
        // nothing.
        loadJob?.cancel()
        mutableState.value = State.ShowLoading
        loadJob = viewModelScope.launch {
            try {
                // First page: offset 0, at most PAGE_SIZE episodes, and no sort order given.
                val loaded = cdpApi.fetchSeason(season.id, 0, PAGE_SIZE, null)
                selectedSeason = loaded
                mutableState.value = State.ShowContent(loaded)
            } catch (e: CancellationException) {
                // Rethrown so that a cancellation is not reported as ShowError.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch season ${season.id}")
                mutableState.value = State.ShowError
            }
        }.also { it.invokeOnCompletion(CdpMoreEpisodesClearHandler(this, 0)) }
    }

    /**
     * Appends the next page of [season]'s episodes and publishes the longer season.
     */
    suspend fun getMoreSeasonEpisodes(season: SeasonWithEpisodes) {
        try {
            // Continues from the season's nextPageOffset with the same initialSortOrder, so later
            // pages follow the first page's order. For example, an offset of 16 asks for episodes
            // from 16 on, at most 16 of them.
            val next = cdpApi.fetchSeason(season.id, season.content.pagination.nextPageOffset, PAGE_SIZE, season.initialSortOrder)
            val appended = next.appendSeasonContent(season)
            selectedSeason = appended
            mutableState.value = State.ShowContent(appended)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to fetch more episodes of season ${season.id}")
            // A failed page replaces the shown content with ShowError, while selectedSeason keeps
            // the pages already loaded.
            mutableState.value = State.ShowError
        }
    }

    companion object {
        private const val PAGE_SIZE = 16
    }
}
