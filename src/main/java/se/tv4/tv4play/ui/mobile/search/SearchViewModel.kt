/*
 * Holds the search screen's state as one SearchUiState and changes it only by copying and setting
 * a new value. A query change cancels the running search, stores the new query at once, then waits
 * a debounce delay before asking SearchService for results. The load-more calls share the
 * searchJob slot, so they are skipped while a search runs, and a new query cancels a running load.
 * Item clicks and history clearing share actionJob, popular and history suggestions use
 * suggestionsJob, and each slot allows one job at a time and is cleared when its job completes.
 * Whether suggestions are visible is a separate boolean, driven by how the query is edited.
 */
package se.tv4.tv4play.ui.mobile.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.search.impl.SearchMoreAllActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreClipsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMorePagesActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreProgramsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreSportEventsActionImpl
import se.tv4.tv4play.services.search.model.SearchState
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.common.util.livedata.setValue
import se.tv4.tv4play.ui.mobile.search.actions.SearchClipClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchPageClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchProgramClickAction
import se.tv4.tv4play.ui.mobile.search.actions.SearchSportEventClickAction
import se.tv4.tv4play.ui.mobile.search.common.SearchItem

/**
 * Collaborators are injected, so the coroutines here only sequence calls and merge their results
 * into the UI state.
 */
class SearchViewModel(
    private val searchService: SearchService,
    private val loadMoreServices: SearchLoadMoreServices,
    private val clickHandlers: SearchClickHandlers,
    private val userStore: UserStore,
) : ViewModel() {

    /**
     * Each of these three references is a busy flag: non-null means a job of that kind is running.
     * The methods below return early instead of starting a second job.
     */
    internal var suggestionsJob: Job? = null
    /**
     * Shared by clearSearchHistory and clickItem, so while either is running, both of them are
     * ignored.
     */
    internal var actionJob: Job? = null
    /**
     * Shared by the debounced query search and all load-more calls. A new query cancels whatever
     * job is held here.
     */
    internal var searchJob: Job? = null

    private val mutableUiState = MutableLiveState(SearchUiState.EMPTY)

    /**
     * Same instance as mutableUiState, so observers see every setValue made in this class.
     */
    val uiState: MutableLiveState<SearchUiState> = mutableUiState

    private val suggestionsVisibleState = MutableLiveState(false)
    val suggestionsVisible: MutableLiveState<Boolean> = suggestionsVisibleState

    /**
     * Changes only the nested search state's isLoading, keeping query, results, history and
     * popular as they are.
     */
    private fun SearchUiState.hideLoadingIndicator(): SearchUiState =
        copy(search = search.copy(isLoading = false))

    private fun SearchUiState.showLoadingIndicator(): SearchUiState =
        copy(search = search.copy(isLoading = true))

    /**
     * Read on every call, so each request uses whether the active profile is a child profile.
     */
    fun hasExtendedAccess() =
        userStore.getUser().isActiveProfileChild

    /**
     * The pending search is cancelled first, so a late result cannot overwrite the emptied search
     * state.
     */
    fun resetSearch() {
        searchJob?.cancel()
        mutableUiState.setValue(
            uiState.value.copy(search = SearchState.EMPTY)
        )
        suggestionsVisibleState.setValue(false)
        // Popular searches are fetched only when the list is empty, so a list that has already
        // loaded is kept across resets.
        if (uiState.value.popular.isEmpty()) {
            fetchSuggestions()
        }
    }

    fun clearSearchHistory() {
        // Ignored while a click or another clear is in flight.
        if (actionJob != null) return
        viewModelScope
            .launch {
                // When the service returns null, the state is left unchanged and only a non-null
                // list replaces history.
                searchService.clearSearchHistory()?.also { popular ->
                    mutableUiState.setValue(
                        uiState.value.copy(history = popular)
                    )
                }
            }
            .also { job ->
                actionJob = job
                // Freeing the slot on completion, whether the job finished, failed or was
                // cancelled, lets the next action start.
                job.invokeOnCompletion { actionJob = null }
            }
    }

    /**
     * The loading indicator is shown before launching and hidden by the completion handler. This
     * happens even when the handler throws, is cancelled, or the item falls into the else branch.
     */
    fun clickItem(context: Context, item: SearchItem, event: ClickEvent?) {
        if (actionJob != null) return
        val withLoadingIndicator = uiState.value.showLoadingIndicator()
        mutableUiState.setValue(withLoadingIndicator)
        viewModelScope
            .launch {
                when (item) {
                    is SearchItem.SearchClipItem -> {
                        // Each handler gets the state as read inside the coroutine and may return
                        // a replacement state. A null result leaves the state untouched.
                        clickHandlers.clip.onClick(
                            context,
                            uiState.value,
                            item,
                            event,
                            hasExtendedAccess()
                        )
                    }
                    is SearchItem.SearchPageItem -> {
                        // The page handler takes no click event, unlike the other three.
                        clickHandlers.page.onClick(
                            context,
                            uiState.value,
                            item,
                            hasExtendedAccess()
                        )
                    }
                    is SearchItem.SearchProgramItem -> {
                        clickHandlers.program.onClick(
                            context,
                            uiState.value,
                            item,
                            event,
                            hasExtendedAccess()
                        )
                    }
                    is SearchItem.SearchSportEventItem -> {
                        clickHandlers.sportEvent.onClick(
                            context,
                            uiState.value,
                            item,
                            event,
                            hasExtendedAccess()
                        )
                    }
                    else -> null
                }?.also { newState ->
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                actionJob = job
                job.invokeOnCompletion {
                    actionJob = null
                    mutableUiState.setValue(uiState.value.hideLoadingIndicator())
                }
            }
    }

    fun fetchSuggestions() {
        // A fetch already in flight makes further calls no-ops until it completes.
        if (suggestionsJob != null) return
        viewModelScope
            .launch {
                // Popular searches and history are requested concurrently, each limited to 10
                // entries.
                val popularJob = async {
                    searchService.fetchPopularSearches(10)
                }
                val suggestionsJob = async {
                    searchService.fetchSearchHistory(
                        limit = 10,
                        withExtendedAccess = hasExtendedAccess(),
                    )
                }
                // awaitAll waits for both requests, and it fails if either request throws. In that
                // case the state is not updated.
                awaitAll(popularJob, suggestionsJob)
                // A null from either request becomes an empty list. For resetSearch, an empty
                // popular list means it will fetch again next time.
                uiState.value.copy(
                    history = suggestionsJob.await() ?: emptyList(),
                    popular = popularJob.await() ?: emptyList(),
                ).also { newState ->
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                suggestionsJob = job
                job.invokeOnCompletion { suggestionsJob = null }
            }
    }

    fun onSearchQueryChanged(debounceMs: Long, searchTerm: String?) {
        // Clearing the field, whether to null or to "", behaves exactly like resetSearch.
        if (searchTerm.isNullOrEmpty()) {
            resetSearch()
            return
        }

        val matchesQuery = searchService.matchesQuery(searchTerm, uiState.value.search)
        // When matchesQuery is false, only the query text is stored: no search is launched and the
        // running searchJob is left alone.
        if (!matchesQuery) {
            val search = uiState.value.search
                .copy(query = searchTerm, isLoading = false)
            val newState = uiState.value.copy(search = search)
            mutableUiState.setValue(newState)
            return
        }

        // Cancelling here is what makes the delay below a debounce. Suppose debounceMs is 300 and
        // "ab" is followed by "abc" within 300 ms: the "ab" job is cancelled while it is still in
        // delay, and only "abc" reaches the service.
        searchJob?.cancel()

        // Show suggestions when the query is shortened, hide them again when it is extended.
        val previousSearch = uiState.value.search.query
        // The previous query must be read before the state is overwritten below. For example,
        // going from "football" to "foot" shows suggestions, and then "footb" hides them again.
        if (!suggestionsVisibleState.value &&
            searchTerm.length < previousSearch.length &&
            previousSearch.startsWith(searchTerm)
        ) {
            suggestionsVisibleState.setValue(true)
        } else if (suggestionsVisibleState.value &&
            searchTerm.length > previousSearch.length &&
            searchTerm.startsWith(previousSearch)
        ) {
            suggestionsVisibleState.setValue(false)
        }

        // The old results are dropped at once, so stale hits for the previous query are not shown
        // during the debounce.
        val showingLoadingIndicator = uiState.value.copy(
            search = SearchState.EMPTY.copy(
                query = searchTerm,
                isLoading = false
            )
        )
        mutableUiState.setValue(showingLoadingIndicator)

        viewModelScope
            .launch {
                delay(debounceMs)
                // State is read after the delay, so history or popular changes made meanwhile are
                // kept, and the query stored above is what gets searched.
                val searchResults = uiState.value
                val newSearchState = searchService.updateSearchState(
                    searchResults.search,
                    hasExtendedAccess()
                )
                val newState = searchResults.copy(
                    search = newSearchState
                )
                mutableUiState.setValue(newState)
            }
            .also { job ->
                searchJob = job
                // The completion handler frees the slot only for this job. This allows load-more
                // calls again once the search is done.
                job.onJobCompleted()
            }
    }

    /**
     * A cancelled job completes asynchronously, possibly after its replacement was assigned, which
     * is why this handler compares identity.
     */
    fun Job.onJobCompleted() {
        invokeOnCompletion {
            // Only clear the reference if no newer search job has replaced this one.
            if (searchJob === this@onJobCompleted) {
                searchJob = null
            }
        }
    }

    fun loadMoreClips() {
        // Skipped while a search or another load-more job holds searchJob. This keeps a page from
        // being appended to results that are about to be replaced.
        if (searchJob != null) return
        viewModelScope
            .launch {
                val currentState = uiState.value
                val clipsAction = loadMoreServices.clips
                // When hasMore is false, the job ends without changing the state.
                if (clipsAction.hasMore(currentState.search)) {
                    // The action gets the current search state and returns a new one, presumably
                    // with the next page of clips included. It is asked for PER_PAGE items.
                    val newState = currentState.copy(
                        search = clipsAction.loadMore(
                            currentState.search,
                            PER_PAGE,
                            hasExtendedAccess()
                        ),
                    )
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                searchJob = job
                job.onJobCompleted()
            }
    }

    fun loadMorePrograms() {
        // Same flow as loadMoreClips, using the programs action.
        if (searchJob != null) return
        viewModelScope
            .launch {
                val currentState = uiState.value
                val programsAction = loadMoreServices.programs
                if (programsAction.hasMore(currentState.search)) {
                    val newState = currentState.copy(
                        search = programsAction.loadMore(
                            currentState.search,
                            PER_PAGE,
                            hasExtendedAccess()
                        ),
                    )
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                searchJob = job
                job.onJobCompleted()
            }
    }

    fun loadMoreSportEvents() {
        // Same flow as loadMoreClips, using the sport events action.
        if (searchJob != null) return
        viewModelScope
            .launch {
                val currentState = uiState.value
                val sportEventAction = loadMoreServices.sportEvents
                if (sportEventAction.hasMore(currentState.search)) {
                    val newState = currentState.copy(
                        search = sportEventAction.loadMore(
                            currentState.search,
                            PER_PAGE,
                            hasExtendedAccess()
                        ),
                    )
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                searchJob = job
                job.onJobCompleted()
            }
    }

    fun loadMorePages() {
        // Same flow as loadMoreClips, using the pages action.
        if (searchJob != null) return
        viewModelScope
            .launch {
                val currentState = uiState.value
                val pagesAction = loadMoreServices.pages
                if (pagesAction.hasMore(currentState.search)) {
                    val newState = currentState.copy(
                        search = pagesAction.loadMore(
                            currentState.search,
                            PER_PAGE,
                            hasExtendedAccess()
                        ),
                    )
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                searchJob = job
                job.onJobCompleted()
            }
    }

    fun loadMoreAll() {
        // Same flow as loadMoreClips, using the action for the combined result list.
        if (searchJob != null) return
        viewModelScope
            .launch {
                val currentState = uiState.value
                val allAction = loadMoreServices.all
                if (allAction.hasMore(currentState.search)) {
                    val newState = currentState.copy(
                        search = allAction.loadMore(
                            currentState.search,
                            PER_PAGE,
                            hasExtendedAccess()
                        ),
                    )
                    mutableUiState.setValue(newState)
                }
            }
            .also { job ->
                searchJob = job
                job.onJobCompleted()
            }
    }

    private companion object {
        /**
         * Number of items requested by every load-more call.
         */
        private const val PER_PAGE = 12
    }

    /**
     * Groups the five load-more actions so the constructor takes one argument for them.
     */
    data class SearchLoadMoreServices(
        val all: SearchMoreAllActionImpl,
        val clips: SearchMoreClipsActionImpl,
        val programs: SearchMoreProgramsActionImpl,
        val sportEvents: SearchMoreSportEventsActionImpl,
        val pages: SearchMorePagesActionImpl,
    )

    /**
     * Groups the four click actions that clickItem picks from by item type.
     */
    data class SearchClickHandlers(
        val program: SearchProgramClickAction,
        val clip: SearchClipClickAction,
        val sportEvent: SearchSportEventClickAction,
        val page: SearchPageClickAction,
    )
}
