package se.tv4.tv4play.services.search

import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.model.SearchState

/**
 * Loading calls report failure through Result rather than throwing; matchesQuery is a plain
 * synchronous check against an existing state.
 */
interface SearchService {
    suspend fun loadSearchHistory(limit: Int): Result<SearchState>
    suspend fun updateSearchState(state: SearchState, showDidYouMean: Boolean): Result<SearchState>
    suspend fun search(query: String, type: SearchHistoryType?, limit: Int): Result<SearchState>
    suspend fun fetchSuggestions(limit: Int, forceRefresh: Boolean): Result<SearchState>
    suspend fun fetchPopularSearches(): Result<SearchState>
    fun matchesQuery(query: String, state: SearchState): Boolean
}
