package se.tv4.tv4play.services.search

import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.model.SearchState

/**
 * Loading calls report failure as a null list (or an error state) rather than throwing; matchesQuery
 * is a plain synchronous check against an existing state.
 */
interface SearchService {
    suspend fun fetchPopularSearches(limit: Int): List<Any>?
    suspend fun updateSearchState(state: SearchState, isUser: Boolean): SearchState
    suspend fun addToSearchHistory(itemId: String, listType: SearchHistoryType, maxItems: Int): List<Any>?
    suspend fun fetchSearchHistory(limit: Int, withExtendedAccess: Boolean): List<Any>?
    suspend fun clearSearchHistory(): List<Any>?
    fun matchesQuery(query: String, state: SearchState): Boolean
}
