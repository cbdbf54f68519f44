/*
 * Holds the state of a TV search screen and updates it from SearchService and a set of
 * per-category load-more actions. Every change produces a new SearchUiState copy written to
 * uiState, which the UI observes through uiStateLiveData. Construction starts a fetch of popular
 * searches and search history. newSearch waits out a debounce before querying. The tryLoadMore
 * methods append grid pages, and they share a single loadMoreJob so that only one page load runs
 * at a time.
 */
package se.tv4.tv4play.ui.tv.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.loadmore.util.shouldLoadMore
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.search.impl.SearchMoreAllActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreClipsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMorePagesActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreProgramsActionImpl
import se.tv4.tv4play.services.search.impl.SearchMoreSportEventsActionImpl
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

class TvSearchViewModel(
    internal val searchService: SearchService,
    private val moreProgramsAction: SearchMoreProgramsActionImpl,
    private val moreSportEventsAction: SearchMoreSportEventsActionImpl,
    private val moreClipsAction: SearchMoreClipsActionImpl,
    private val morePagesAction: SearchMorePagesActionImpl,
    private val moreAllAction: SearchMoreAllActionImpl,
    private val userStore: UserStore,
) : ViewModel() {

    /**
     * Counts down in 100 ms steps inside newSearch; it is internal, so other code in the module
     * can read or change the remaining wait.
     */
    internal var debounceRemainingMillis: Long = 0L

    /**
     * Single source of truth for the screen; each writer replaces the whole value with a copy, and
     * getUiState reads the latest one.
     */
    internal val uiState = MutableLiveState(SearchUiState.DEFAULT)

    /**
     * Set while the query is being shortened from its end (backspace); true is tracked as a search
     * abandonment.
     */
    internal val isDeletingQuery = MutableLiveState(false)
    val uiStateLiveData: MutableLiveData<SearchUiState> = uiState.liveData

    /**
     * Each job field is cleared or replaced by the code that launched it, and a null value means
     * no such work is tracked.
     */
    internal var suggestionsJob: Job? = null
    internal var searchJob: Job? = null
    internal var loadMoreJob: Job? = null

    private val isLoadingState = MutableLiveState(false)
    val isLoadingLiveData: MutableLiveState<Boolean> = isLoadingState

    internal fun getUiState(): SearchUiState = uiState.value

    /**
     * Only the filter changes; the search results already held are kept, and the change is flagged
     * as a modification of existing items.
     */
    fun applyAssetFilter(filter: SearchAssetFilter) {
        uiState.value = getUiState().copy(
            assetFilter = filter,
            didModifyExistingItems = true,
        )
    }

    /**
     * Returns early while another page load is active, whatever its category, so a fast scroll
     * cannot start two overlapping loads.
     */
    fun tryLoadMoreProgramGridItems(position: Int) {
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            // Nothing is loaded when the programs list is absent; shouldLoadMore then decides,
            // from the focused position and the trigger constant, whether the position is close
            // enough to the end.
            val list = getUiState().search.typedListResults?.programs?.items ?: return@launch
            if (!shouldLoadMore(position, SEARCH_LOAD_MORE_TRIGGER_MIN, list)) return@launch

            val hasMore = moreProgramsAction.hasMore(getUiState().search)
            if (!hasMore) return@launch

            // The state is captured before loadMore suspends, and the new search results are
            // written into this snapshot.
            val currentState = getUiState()
            // Requests SEARCH_MORE_GRID_COUNT (12) more items, and forces a refresh when a user is
            // present.
            val moreListResults = moreProgramsAction.loadMore(
                state = getUiState().search,
                limit = SEARCH_MORE_GRID_COUNT,
                forceRefresh = isUserFlagSet(),
            )

            // didModifyExistingItems is false here, while applyAssetFilter and newSearch set it to
            // true.
            uiState.value = currentState.copy(
                search = moreListResults,
                didModifyExistingItems = false,
            )
        }.apply {
            // Registers the completion handler that releases the load-more slot once this job
            // ends.
            observeJob(this)
        }
    }

    /**
     * Same flow as tryLoadMoreProgramGridItems, but it reads the sport events list and uses
     * moreSportEventsAction.
     */
    fun tryLoadMoreSportEventGridItems(position: Int) {
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            val list = getUiState().search.typedListResults?.sportEvents?.items ?: return@launch
            if (!shouldLoadMore(position, SEARCH_LOAD_MORE_TRIGGER_MIN, list)) return@launch

            val hasMore = moreSportEventsAction.hasMore(getUiState().search)
            if (!hasMore) return@launch

            val currentState = getUiState()
            val moreListResults = moreSportEventsAction.loadMore(
                state = getUiState().search,
                limit = SEARCH_MORE_GRID_COUNT,
                forceRefresh = isUserFlagSet(),
            )

            uiState.value = currentState.copy(
                search = moreListResults,
                didModifyExistingItems = false,
            )
        }.apply {
            observeJob(this)
        }
    }

    /**
     * Same flow as the programs variant, but for the clips list and moreClipsAction.
     */
    fun tryLoadMoreClipGridItems(position: Int) {
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            val list = getUiState().search.typedListResults?.clips?.items ?: return@launch
            if (!shouldLoadMore(position, SEARCH_LOAD_MORE_TRIGGER_MIN, list)) return@launch

            val hasMore = moreClipsAction.hasMore(getUiState().search)
            if (!hasMore) return@launch

            val currentState = getUiState()
            val moreListResults = moreClipsAction.loadMore(
                state = getUiState().search,
                limit = SEARCH_MORE_GRID_COUNT,
                forceRefresh = isUserFlagSet(),
            )

            uiState.value = currentState.copy(
                search = moreListResults,
                didModifyExistingItems = false,
            )
        }.apply {
            observeJob(this)
        }
    }

    /**
     * Same flow as the programs variant, but for the pages list and morePagesAction.
     */
    fun tryLoadMorePageGridItems(position: Int) {
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            val list = getUiState().search.typedListResults?.pages?.items ?: return@launch
            if (!shouldLoadMore(position, SEARCH_LOAD_MORE_TRIGGER_MIN, list)) return@launch

            val hasMore = morePagesAction.hasMore(getUiState().search)
            if (!hasMore) return@launch

            val currentState = getUiState()
            val moreListResults = morePagesAction.loadMore(
                state = getUiState().search,
                limit = SEARCH_MORE_GRID_COUNT,
                forceRefresh = isUserFlagSet(),
            )

            uiState.value = currentState.copy(
                search = moreListResults,
                didModifyExistingItems = false,
            )
        }.apply {
            observeJob(this)
        }
    }

    /**
     * Unlike the typed variants, this one reads allListResults rather than typedListResults.
     */
    fun tryLoadMoreAllGridItems(position: Int) {
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            val list = getUiState().search.allListResults?.all?.items ?: return@launch
            if (!shouldLoadMore(position, SEARCH_LOAD_MORE_TRIGGER_MIN, list)) return@launch

            val hasMore = moreAllAction.hasMore(getUiState().search)
            if (!hasMore) return@launch

            val currentState = getUiState()
            val moreListResults = moreAllAction.loadMore(
                state = getUiState().search,
                limit = SEARCH_MORE_GRID_COUNT,
                forceRefresh = isUserFlagSet(),
            )

            uiState.value = currentState.copy(
                search = moreListResults,
                didModifyExistingItems = false,
            )
        }.apply {
            observeJob(this)
        }
    }

    private fun observeJob(job: Job) {
        job.invokeOnCompletion {
            // A job that finishes after a newer one has taken its place must not clear the newer
            // reference, so loadMoreJob is cleared only when it still points at this job.
            if (job != loadMoreJob) {
                return@invokeOnCompletion
            }
            loadMoreJob = null
        }
    }

    init {
        // Runs once per ViewModel instance, when the field is still null at construction.
        if (suggestionsJob == null) {
            suggestionsJob = viewModelScope.launch {
                val popularSearchPromise = async {
                    searchService.fetchPopularSearches(MAX_SUGGESTIONS_COUNT)
                }
                val searchHistoryPromise = async {
                    searchService.fetchSearchHistory(
                        MAX_SUGGESTIONS_COUNT,
                        isUserFlagSet(),
                    )
                }
                // Both requests run concurrently. history receives the fetchSearchHistory result and
                // popular the fetchPopularSearches result. A null from either becomes an empty list.
                val popularSearch = popularSearchPromise.await()
                val searchHistory = searchHistoryPromise.await()

                // Both lists are written in a single copy, so observers see history and popular
                // update together.
                uiState.value = getUiState().copy(
                    history = searchHistory ?: emptyList(),
                    popular = popularSearch ?: emptyList(),
                )
            }.apply {
                // Clears the reference when the job finishes, whether it completes or is
                // cancelled.
                invokeOnCompletion { suggestionsJob = null }
            }
        }
    }

    /**
     * The new job is stored in searchJob; the query itself is not passed in, because
     * updateSearchState reads it from the current search state.
     */
    fun newSearch(debounceMillis: Long) {
        searchJob = viewModelScope.launch {
            // Wait in 100 ms steps until the remaining debounce time has run out
            debounceRemainingMillis = debounceMillis
            // A do-while always waits at least once. For example, debounceMillis 250 goes 150, 50,
            // -50, which is three 100 ms delays (300 ms), and 0 still waits 100 ms.
            do {
                debounceRemainingMillis -= 100L
                delay(100L)
            } while (debounceRemainingMillis > 0L)

            val currentState = getUiState()
            val state = getUiState().search

            val searchResults = searchService.updateSearchState(
                state = state,
                isUser = isUserFlagSet(),
            )

            // Marked as modifying existing items, because new results replace the list rather than
            // extending it.
            uiState.value = currentState.copy(search = searchResults, didModifyExistingItems = true)
        }
    }

    internal fun isUserFlagSet(): Boolean {
        // Returns true when the stored user value is non-empty. The result is passed as isUser or
        // forceRefresh to the search service and to the load-more actions.
        return userStore.getUser().isNotEmpty()
    }

    /**
     * Stores the entry through the service, keeping at most MAX_HISTORY_COUNT items, and then
     * shows the history list the service returns.
     */
    fun addSearchHistory(
        query: String,
        historyType: SearchHistoryType,
    ) {
        viewModelScope.launch {
            val searchResultsPromise = async {
                searchService.addToSearchHistory(
                    itemId = query,
                    listType = historyType,
                    maxItems = MAX_HISTORY_COUNT,
                )
            }

            // The snapshot is taken before awaiting, so only the history field of that snapshot is
            // replaced; a null result clears the shown history.
            val currentState = getUiState()
            val searchResults = searchResultsPromise.await()

            uiState.value = currentState.copy(
                history = searchResults ?: emptyList(),
            )
        }
    }

    private companion object {
        /**
         * Upper bound passed as maxItems when an entry is added to the search history.
         */
        private const val MAX_HISTORY_COUNT = 8

        /**
         * Number of items requested for each of popular searches and history at construction.
         */
        private const val MAX_SUGGESTIONS_COUNT = 8

        /**
         * Passed to shouldLoadMore together with the focused position and the current list.
         */
        private const val SEARCH_LOAD_MORE_TRIGGER_MIN = 7
        /**
         * Page size requested by every load-more call.
         */
        private const val SEARCH_MORE_GRID_COUNT = 12
    }
}
