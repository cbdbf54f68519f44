/*
 * Every change of state ends in rebuild, which turns the program, the selected tab, the loaded
 * season and the poll state into a new row list and posts it. load must run first: until it stores
 * a program, rebuild posts nothing, and loadMoreClips and toggleFavorite return at once. Season
 * and clip paging add to what is already held, each guarded so one request per season or panel
 * runs at a time. Failures are logged, and some also emit an error Action, while the last posted
 * rows stay on screen.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.movie.MovieWithCdpContent
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanelContent
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.program.FavoriteProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.vote.VoteTrackingState
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.DeviceConfig
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import timber.log.Timber

/**
 * State of the phone and tablet program page: the program, its tabs, the selected season with its
 * episodes, clips and similar titles, flattened into [pageItems] for the page adapter. One-off
 * requests to the screen (season selector, errors, poll dialogs) go out on [actions].
 */
class CdpViewModel(
    private val cdpApi: CdpApi,
    private val panelApi: PanelApi,
    private val pollService: PollService,
    private val favoritesService: FavoritesService,
    private val deviceClass: DeviceClass,
    private val deviceConfig: DeviceConfig,
    private val remoteConfigCache: RemoteConfigCache,
    private val userStore: UserStore,
    private val pollStore: PollStore,
    private val voteTrackingState: VoteTrackingState,
    private val trackingManager: TrackingManager,
) : ViewModel() {
    /**
     * Sent with tryEmit, so a sender never suspends; the screen collects them from actions.
     */
    sealed class Action {
        data class ShowSeasonSelector(val selectedIndex: Int, val seasons: List<Season>) : Action()
        object ShowErrorLoadingMoreEpisodes : Action()
        object ShowErrorLoadingMoreClips : Action()
        /**
         * Emitted by load once the program is in, when an auto-play asset id was given.
         */
        data class PlayAsset(val assetId: String) : Action()
        data class ShowPollDialog(val pollDialogueType: PollDialogueType) : Action()
    }

    /**
     * Chosen in observePolls from the poll service's events; LOGIN_TO_VOTE_ON_SURVEY is also sent
     * by onSurveyPollVotePlaced for a logged-out viewer.
     */
    enum class PollDialogueType {
        BUDGET_SPENT,
        VOTE_ON_ELIMINATION,
        ELIMINATION_VOTE_SUCCESS,
        LOGIN_TO_VOTE_ON_SURVEY,
        LOGIN_TO_VOTE_ON_ELIMINATION,
    }

    /**
     * No replay: an Action emitted while nothing collects is not kept, and with a collector
     * tryEmit fails once eight are waiting.
     */
    val mutableActions = MutableSharedFlow<Action>(extraBufferCapacity = 8)
    val actions: SharedFlow<Action> = mutableActions

    /**
     * Written only by rebuild, through postValue, so it can run off the main thread; of several
     * posts before the main thread picks one up, only the last is delivered.
     */
    private val mutablePageItems = MutableLiveData<List<CdpPageItem>>()
    val pageItems: LiveData<List<CdpPageItem>> = mutablePageItems

    /**
     * Set before the fetch starts, so panelId names the program even if loading fails.
     */
    var programAssetId: String? = null
        private set
    /**
     * Replaced by load, loadMoreClips and toggleFavorite; rebuild does nothing while it is null.
     */
    var programAsset: ProgramAssetWithCdpContent? = null
        private set
    /**
     * Replaced whole by loadSeason and grown page by page by loadMoreEpisodes.
     */
    var selectedSeason: SeasonWithEpisodes? = null
        private set

    /** Order the episodes are asked for; null leaves it to the server. */
    var sortOrder: SortOrder? = null

    /**
     * May be null or a tab the program lacks; rebuild then shows the first tab.
     */
    private var selectedTab: CdpPageTab? = null
    /**
     * Keeps loadMoreEpisodes to one request at a time; cleared in its finally block.
     */
    private var loadingMoreEpisodes = false

    /** Clips panels with a load-more request in flight, by panel id. */
    val pendingPanels: MutableSet<String> = mutableSetOf()

    /**
     * For programAssetId "abc" this gives "/program/abc"; before load it is "/program/".
     */
    fun panelId(): String = "/program/${programAssetId.orEmpty()}"

    val pollVoter = PollVoter()

    /**
     * Loads the program, then the season the deep link names (1-based) or else the first one. An
     * auto-play asset id starts playback once the page has loaded.
     */
    fun load(programAssetId: String, seasonNumber: Int?, autoPlayAssetId: String?, tab: CdpPageTab?) {
        this.programAssetId = programAssetId
        viewModelScope.launch {
            // On failure the coroutine ends here: no rows are posted, no season is loaded and no
            // auto-play is sent.
            val asset = try {
                cdpApi.fetchCdpProgram(programAssetId, true)
            } catch (e: Exception) {
                Timber.e(e, "Failed to load program $programAssetId")
                return@launch
            }
            programAsset = asset
            // A requested tab the program does not offer is dropped.
            selectedTab = tab?.takeIf { it in tabsOf(asset) }
            if (CdpPageTab.Voting in tabsOf(asset)) observePolls(programAssetId)
            val seasons = (asset as? SeriesWithCdpContent)?.allSeasons.orEmpty()
            // seasonNumber 2 picks index 1; 0 or a number past the last season falls back to the
            // first season; a program without seasons gives null.
            val season = seasonNumber?.let { seasons.getOrNull(it - 1) } ?: seasons.firstOrNull()
            // Posted before the season arrives, so header and tabs show while episodes load.
            rebuild()
            season?.let { loadSeason(it.id) }
            // The season load is launched, not awaited, so PlayAsset can go out before the
            // episodes are shown.
            autoPlayAssetId?.let { mutableActions.tryEmit(Action.PlayAsset(it)) }
        }
    }

    /** The Voting tab shows when the program has the poll feature and phone program-page voting is on. */
    private fun tabsOf(asset: ProgramAssetWithCdpContent) = asset.buildTabs(remoteConfigCache.config.isMobileCdpVotingEnabled)

    /**
     * Keeps the program's polls coming in for the Voting tab, and turns the poll service's events into the poll
     * dialogs (voting sheet, budget spent, vote counted, log in to vote); other events redraw the polls.
     */
    private fun observePolls(programId: String) {
        viewModelScope.launch {
            // Loading and error states are ignored; only a successful update redraws.
            pollService.observeProgramPolls(programId).collect { if (it is RequestState.Success) rebuild() }
        }
        viewModelScope.launch {
            // The dialog branch yields tryEmit's Boolean, which is never null, so rebuild runs
            // only for events with no dialog type.
            pollService.observeState().collect { event ->
                when (event) {
                    is PollUiEvent.VoteOnEliminationPoll -> PollDialogueType.VOTE_ON_ELIMINATION
                    is PollUiEvent.VoteBudgetSpentOnPoll -> PollDialogueType.BUDGET_SPENT
                    is PollUiEvent.EliminationVoteSuccess -> PollDialogueType.ELIMINATION_VOTE_SUCCESS
                    is PollUiEvent.LoginToVoteOnEliminationPoll -> PollDialogueType.LOGIN_TO_VOTE_ON_ELIMINATION
                    is PollUiEvent.LoginToVoteOnSurveyPoll -> PollDialogueType.LOGIN_TO_VOTE_ON_SURVEY
                    else -> null
                }?.let { mutableActions.tryEmit(Action.ShowPollDialog(it)) } ?: rebuild()
            }
        }
    }

    fun selectTab(tab: CdpPageTab) {
        // Stored as given; rebuild falls back to the first tab if the program lacks it.
        selectedTab = tab
        rebuild()
    }

    fun selectSeason(id: String) {
        // Picking the season already shown does nothing; another season reloads from its first
        // page.
        if (selectedSeason?.id != id) loadSeason(id)
    }

    /** Loads the first page of a season's episodes in the current [sortOrder]. */
    fun loadSeason(id: String) {
        viewModelScope.launch {
            try {
                // Offset 0 and one page of episodes; any pages loaded before are dropped.
                selectedSeason = cdpApi.fetchSeason(id, 0, EPISODES_PAGE_SIZE, sortOrder)
                rebuild()
            } catch (e: Exception) {
                Timber.e(e, "Failed to load season $id")
                // The previous season and rows stay as they were.
                mutableActions.tryEmit(Action.ShowErrorLoadingMoreEpisodes)
            }
        }
    }

    fun loadMoreEpisodes() {
        val season = selectedSeason ?: return
        // Stops when a request is already running or the server reports no further page.
        if (loadingMoreEpisodes || !season.content.pagination.hasNextPage) return
        loadingMoreEpisodes = true
        viewModelScope.launch {
            try {
                // The offset is the count already loaded: with 12 episodes shown it asks for
                // episodes 12 to 23.
                val next = cdpApi.fetchSeason(season.id, season.content.items.size, EPISODES_PAGE_SIZE, sortOrder)
                // Drops the page if another season, or a reload of this one, replaced the object
                // while the request ran.
                if (selectedSeason !== season) return@launch
                // The next page is appended to the episodes already shown.
                selectedSeason = next.appendSeasonContent(season)
                rebuild()
            } catch (e: Exception) {
                Timber.e(e, "Failed to load more episodes of ${season.id}")
                mutableActions.tryEmit(Action.ShowErrorLoadingMoreEpisodes)
            } finally {
                // Runs on success, failure and the early return above, so paging is never left
                // blocked.
                loadingMoreEpisodes = false
            }
        }
    }

    /** Appends the next page of the clips panel [panelId]; one request per panel at a time. */
    fun loadMoreClips(panelId: String) {
        val asset = programAsset ?: return
        val panel = asset.cdpContent?.clipsPanels?.firstOrNull { it.id == panelId } ?: return
        // add returns false when the panel already has a request in flight.
        if (!pendingPanels.add(panelId)) return
        // invokeOnCompletion removes the panel id after success, failure or cancellation alike.
        viewModelScope.launch {
            try {
                // A response that is not a ClipsPanel throws here and is handled by the catch
                // below.
                val next = panelApi.getPanel(panelId, panel.content.items.size, CLIPS_PAGE_SIZE) as ClipsPanel
                // Old and new clips are joined in order; pagination comes from the new page,
                // deciding whether more can load.
                val merged = panel.copy(content = ClipsPanelContent(panel.content.items + next.content.items, next.content.pagination))
                // Applied to the current program, not the one read when the request began.
                programAsset = programAsset?.withClipsPanel(merged)
                rebuild()
            } catch (e: Exception) {
                Timber.e(e, "Failed to load more clips of $panelId")
                mutableActions.tryEmit(Action.ShowErrorLoadingMoreClips)
            }
        }.invokeOnCompletion { pendingPanels.remove(panelId) }
    }

    fun toggleFavorite() {
        // Programs that cannot be favorited are ignored.
        val asset = programAsset as? FavoriteProgramAssetWithCdpContent ?: return
        viewModelScope.launch {
            try {
                favoritesService.toggleFavorite(asset)
                // The local flag flips only after the service call returns; a null isFavorite
                // counts as not favorite, so it becomes true.
                programAsset = asset.withFavorite(asset.isFavorite != true)
                rebuild()
            } catch (e: Exception) {
                Timber.e(e, "Failed to toggle favorite ${asset.id}")
            }
        }
    }

    fun onSurveyPollVotePlaced(pollId: String, optionId: String) {
        // Logged-out viewers get the login dialog and no vote is sent.
        if (!userStore.getUser().isNotEmpty()) {
            mutableActions.tryEmit(Action.ShowPollDialog(PollDialogueType.LOGIN_TO_VOTE_ON_SURVEY))
            return
        }
        viewModelScope.launch { pollService.confirmVoteForSelectedSurveyPoll(pollId, optionId) }
    }

    /**
     * Chooses a contestant or survey option; the poll service answers with the event the page shows (the voting
     * sheet, the spent budget, or the log-in prompt for a logged-out viewer).
     */
    inner class PollVoter {
        fun vote(pollId: String, optionId: String) {
            // Returns no result; the outcome arrives as a poll service event handled in
            // observePolls.
            pollService.selectOption(pollId, optionId)
        }
    }

    /** Flattens the current state into page rows: header, tabs, then the selected tab's rows. */
    private fun rebuild() {
        val asset = programAsset ?: return
        val tabs = tabsOf(asset)
        // The tab stored by load or selectTab, if the program still has it, else the first tab.
        val tab = selectedTab?.takeIf { it in tabs } ?: tabs.first()
        val items = mutableListOf<CdpPageItem>()
        when (asset) {
            is MovieWithCdpContent -> items.add(CdpPageItem.MovieHeaderItem(asset, null, asset.isFavorite))
            is SeriesWithCdpContent -> items.add(CdpPageItem.SeriesHeaderItem(asset, null, asset.isFavorite))
            is SportEventWithCdpContent -> items.add(CdpPageItem.SportEventHeaderItem(asset, null))
        }
        items.add(CdpPageItem.TabsItem(tabs, tab))
        when (tab) {
            CdpPageTab.Episodes -> {
                val series = asset as SeriesWithCdpContent
                series.upcomingEpisode?.let { items.add(CdpPageItem.UpcomingEpisodeItem(it)) }
                selectedSeason?.let { season ->
                    items.add(CdpPageItem.EpisodesHeaderItem(season, series.allSeasons.size > 1, sortOrder ?: season.initialSortOrder))
                    season.content.items.forEach { episode ->
                        // Episodes the viewer has no access to open the upsell.
                        items.add(
                            if (episode.isLive) CdpPageItem.EpisodeItem(episode.id, episode)
                            else CdpPageItem.UpsellEpisodeItem(episode.id, episode)
                        )
                    }
                    // Its view holder asks for the next page when bound, so scrolling to the end
                    // loads more.
                    if (season.content.pagination.hasNextPage) items.add(CdpPageItem.EpisodesLoadingMoreItem(season))
                }
            }
            CdpPageTab.Voting -> {
                // Rows are read from the poll service's current state, not from the values
                // observePolls collects.
                val state = pollService.getState()
                state.polls.toList().forEach { poll ->
                    when (poll) {
                        is EliminationPoll -> items.add(
                            CdpPageItem.EliminationPollItem(
                                poll.id, poll.title, poll.subtitle, asset.id, poll.options, poll.accentColor, poll.rules, poll.options.size
                            )
                        )
                        is SurveyPoll -> items.add(
                            CdpPageItem.SurveyPollItem(
                                poll.id, poll.status, null, poll.title, poll.subtitle, poll.inactiveTitle, poll.inactiveSubtitle,
                                poll.resultTitle, poll.resultSubtitle, poll.buttonText, poll.options, poll.color,
                                poll.resultConfiguration, state.selectedPollId, state.selectedPollOptionId
                            )
                        )
                    }
                }
                // When no poll produced a row, the tabs row is still last, so the voting message
                // fills the tab.
                if (items.last() is CdpPageItem.TabsItem) items.add(CdpPageItem.VotingMessageItem())
            }
            // Each panel's position in the list goes into its tracking metadata.
            CdpPageTab.Clips -> asset.cdpContent?.clipsPanels?.forEachIndexed { index, panel ->
                items.add(CdpPageItem.ClipsPanelItem(panel, PanelMetaData(panelId(), panel.id, panel.title, index)))
            }
            CdpPageTab.Details -> items.addAll(buildDetailsItems(asset))
            // Recommendations of any other type are skipped.
            CdpPageTab.SimilarTitles -> asset.cdpContent?.recommendations?.filterIsInstance<RecommendedAsset>()?.forEach {
                items.add(CdpPageItem.SimilarTitlesItem(it, null))
            }
        }
        mutablePageItems.postValue(items)
    }

    companion object {
        /**
         * Used as the request limit; the offset is always the number of items already loaded.
         */
        const val EPISODES_PAGE_SIZE = 12
        const val CLIPS_PAGE_SIZE = 12
    }
}
