/*
 * Contract for appending the next page of one result list to a search state.
 */
package se.tv4.tv4play.services.search

import se.tv4.tv4play.services.search.model.SearchState

interface SearchMoreListItemsAction {
    suspend fun loadMore(state: SearchState, limit: Int, forceRefresh: Boolean): SearchState
    fun hasMore(state: SearchState): Boolean
}
