/*
 * Runs searches and search-history calls through SearchApi, turning each RemoteApiException into a
 * logged null result or an error flag on the returned SearchState. updateSearchState starts two
 * concurrent branches from the trimmed query: one filtered search over all content, and one typed
 * search. The typed search makes four per-type calls on the old path and only a programs call on
 * the new path. When both branches succeed, it sends a tracking event with the total hit count and
 * copies the results into the state. matchesQuery lets callers skip a search when the trimmed
 * query has not changed.
 */
package se.tv4.tv4play.services.search.impl

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.search.model.ListSearchResults
import se.tv4.tv4play.services.search.model.SearchResult
import se.tv4.tv4play.services.search.model.SearchState
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.SearchEvent
import timber.log.Timber

internal class SearchServiceImpl(
    private val searchApi: SearchApi,
    private val trackingManager: TrackingManager
) : SearchService {

    /**
     * Returns null rather than an empty list on API failure, so callers can tell a failed fetch
     * from a fetch with no results.
     */
    override suspend fun fetchPopularSearches(limit: Int): List<Any>? {
        return try {
            searchApi.getPopularSearches(limit)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to fetch popular programs")
            null
        }
    }

    /**
     * Builds a new state from the given one; any field not set in copy keeps its previous value,
     * including earlier results when the search fails.
     */
    override suspend fun updateSearchState(state: SearchState, useNewSearch: Boolean): SearchState =
        supervisorScope {
            val twoResults = try {
                // The filtered all-content branch, capped at MAX_SEARCH_RESULTS, whose totalHits
                // feeds the tracking event.
                val allListSearch = async {
                    supervisorScope {
                        val query = state.query.trim()
                        val paginationInput = PaginationInput(0, MAX_SEARCH_RESULTS)
                        ListSearchResults.AllListSearchResults(
                            searchApi.searchWithFilter(
                                query,
                                paginationInput,
                                useNewSearch
                            )
                        )
                    }
                }
                val typedListSearch = async {
                    supervisorScope {
                        val query = state.query.trim()
                        val paginationInput = PaginationInput(0, MAX_SEARCH_RESULTS)

                        // useNewSearch is passed to searchWithFilter and also decides here whether
                        // clips, sport events and pages are fetched at all.
                        if (!useNewSearch) {
                            val programsDeferred =
                                async { searchApi.searchPrograms(query, paginationInput) }
                            val sportDeferred =
                                async { searchApi.searchSportEvents(query, paginationInput) }
                            val clipDeferred =
                                async { searchApi.searchClips(query, paginationInput) }
                            val seriesDeferred =
                                async { searchApi.searchPages(query, paginationInput) }

                            // awaitAll returns results in list order and rethrows the first
                            // failure, so one failed type fails the whole typed branch.
                            val deferredRes: List<SearchResult<*>> = listOf(
                                programsDeferred,
                                sportDeferred,
                                clipDeferred,
                                seriesDeferred
                            ).awaitAll()

                            // The indices follow the listOf order above (0 programs, 1 sport
                            // events, 2 clips, 3 pages); reordering that list without updating
                            // these unchecked casts would assign results to the wrong fields.
                            ListSearchResults.TypedListSearchResults(
                                programs = deferredRes[0] as SearchResult<ProgramAsset>,
                                clips = deferredRes[2] as SearchResult<Clip>,
                                sportEvents = deferredRes[1] as SearchResult<SportEvent>,
                                pages = deferredRes[3] as SearchResult<Page>,
                            )
                        } else {
                            val programsDeferred =
                                async { searchApi.searchPrograms(query, paginationInput) }

                            // The new-search path leaves the other three types null, so consumers
                            // must handle missing typed lists.
                            ListSearchResults.TypedListSearchResults(
                                programs = programsDeferred.await(),
                                clips = null,
                                sportEvents = null,
                                pages = null,
                            )
                        }
                    }
                }

                // A RemoteApiException from either branch surfaces here and is caught below; other
                // exception types propagate to the caller.
                awaitAll(allListSearch, typedListSearch)
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to search for ${state.query}")
                // Leaves the outer supervisorScope early, so no tracking event is sent for a
                // failed search.
                return@supervisorScope state.copy(isError = true)
            }

            return@supervisorScope try {
                // awaitAll keeps argument order, so first() is the all-content result and last()
                // is the typed result.
                val allListResults = twoResults.first() as ListSearchResults.AllListSearchResults
                val typedListResults = twoResults.last() as ListSearchResults.TypedListSearchResults

                // Uses the untrimmed query as typed, with the hit count taken from the all-content
                // search only.
                trackingManager.trackSearchEvent(
                    SearchEvent.SearchResult(
                        searchedTerm = state.query,
                        resultCount = allListResults.totalHits
                    )
                )

                state.copy(
                    allListResults = allListResults,
                    typedListResults = typedListResults,
                    isError = false
                )
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to search for ${state.query}")
                state.copy(isError = true)
            }
        }

    /**
     * Like the other history calls, this returns whatever list the API gives back, or null after
     * logging a failure.
     */
    override suspend fun addToSearchHistory(
        query: String,
        type: SearchHistoryType,
        limit: Int
    ): List<Any>? {
        return try {
            searchApi.addSearchHistory(query, type, limit)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to add item to search history")
            null
        }
    }

    override suspend fun fetchSearchHistory(limit: Int, refresh: Boolean): List<Any>? {
        return try {
            searchApi.getSearchHistory(limit, refresh)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to fetch search history")
            null
        }
    }

    override suspend fun clearSearchHistory(): List<Any>? {
        return try {
            searchApi.clearSearchHistory()
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to clear search history")
            null
        }
    }

    // True for a non-blank query that differs from the current one, or any non-blank query after a failed search.
    override fun matchesQuery(query: String, state: SearchState): Boolean {
        // Trimming both sides means "  news " against a current "news" returns false unless the
        // last search failed; a query of only spaces always returns false.
        return query.isNotBlank() && (state.isError || query.trim() != state.query.trim())
    }

    private companion object {
        /**
         * Used as the result cap for every search call in updateSearchState, so each list holds at
         * most 12 items.
         */
        const val MAX_SEARCH_RESULTS = 12
    }
}
