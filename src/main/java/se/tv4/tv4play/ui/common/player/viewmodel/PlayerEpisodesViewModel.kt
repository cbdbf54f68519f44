/*
 * Holds the player's episode-picker state in state flows and fills them from CdpApi in coroutines
 * on viewModelScope. fetchProgramAsset resets the selection, loads the program's seasons and
 * starts a first-page season fetch through selectAndFetchSeason. loadMoreEpisodes appends later
 * pages to the loaded season. Each kind of request keeps its Job, so a newer request cancels the
 * older one before that one can overwrite newer state.
 */
package se.tv4.tv4play.ui.common.player.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.supervisorScope
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import timber.log.Timber

class PlayerEpisodesViewModel(private val cdpApi: CdpApi) :
    ViewModel() {
    private val _seriesFlow: MutableStateFlow<Any?> =
        MutableStateFlow(null)
    val series: StateFlow<Any?> = _seriesFlow
    private val _episodesFlow: MutableStateFlow<List<Season>> = MutableStateFlow(emptyList())
    val episodes: StateFlow<List<Season>> = _episodesFlow
    private val _seasonIdFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val seasonId: StateFlow<String?> = _seasonIdFlow
    private val _seasonFlow: MutableStateFlow<SeasonWithEpisodes?> = MutableStateFlow(null)
    val season: StateFlow<SeasonWithEpisodes?> = _seasonFlow
    private val _assetFlow: MutableStateFlow<ProgramAsset?> = MutableStateFlow(null)
    val asset: StateFlow<ProgramAsset?> = _assetFlow

    private var programJob: Job? = null
    private var seasonJob: Job? = null
    private var episodesJob: Job? = null

    fun fetchProgramAsset(programId: String?, assetId: String?) {
        // Cancelling all three jobs first stops an earlier program, season or page load from
        // writing into the flows that are reset below.
        programJob?.cancel()
        seasonJob?.cancel()
        episodesJob?.cancel()
        _seasonIdFlow.value = null
        _seasonFlow.value = null
        _seriesFlow.value = null
        if (programId == null || assetId == null) {
            _episodesFlow.value = emptyList()
        } else {
            programJob = viewModelScope.launch {
                // The episodes flow is written only after the try finishes, so it keeps the
                // previous list while the program loads, and a RemoteApiException empties it.
                _episodesFlow.value = try {
                    val program = cdpApi.fetchCdpProgram(programId, false)
                    (program as? SeriesWithCdpContent)?.let {
                        _seriesFlow.value = it.upcomingEpisode
                    }
                    val seasons = (program as? SeriesWithCdpContent)?.allSeasons ?: emptyList()
                    // This launches its own job on viewModelScope rather than a child of
                    // programJob, so it is cancelled through seasonJob.
                    selectAndFetchSeason(assetId)
                    seasons
                } catch (e: RemoteApiException) {
                    Timber.d(e, "Failed to fetch program $programId")
                    emptyList()
                }
            }
        }
    }

    fun loadMoreEpisodes() {
        // Without this check a page that is still loading would be requested again at the same
        // offset.
        if (episodesJob?.isActive == true) return
        _seasonFlow.value?.let { season ->
            if (season.content.pagination.hasNextPage) {
                episodesJob = viewModelScope.launch {
                    // On failure the season stays unchanged, so the next call retries the same
                    // offset.
                    try {
                        val content = cdpApi.fetchSeason(season.id, season.content.pagination.nextPageOffset)
                        _seasonFlow.value = content.appendSeasonContent(season)
                    } catch (e: RemoteApiException) {
                        Timber.d(e, "Failed to load more episodes for season ${season.id}")
                    }
                }
            }
        } ?: Timber.wtf("Could not fetch more episodes for undefined selected season")
    }

    fun selectAndFetchSeason(seasonId: String) {
        _seasonIdFlow.value = seasonId
        // A running page load would append to the previous season, and an older season fetch could
        // finish later and replace this one.
        episodesJob?.cancel()
        seasonJob?.cancel()
        _seasonFlow.value = null
        seasonJob = viewModelScope.launch {
            supervisorScope {
                // Loads the first page of the selected season
                try {
                    _seasonFlow.value = cdpApi.fetchSeason(seasonId, 0)
                } catch (e: RemoteApiException) {
                    Timber.d(e, "Failed to fetch season $seasonId")
                }
            }
        }
    }
}
