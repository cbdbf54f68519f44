/*
 * Appends the next page of the combined "all" search results to a SearchState. loadMore checks
 * hasMore first, then asks SearchApi.searchWithFilter for up to limit items from the stored
 * nextOffset with the stored query. It passes the old items followed by the new ones to withItems
 * on the fresh response. A RemoteApiException leaves the results as they were and sets isError;
 * any other exception propagates to the caller.
 */
package se.tv4.tv4play.services.search.impl

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.model.ListSearchResults
import se.tv4.tv4play.services.search.model.SearchState

import timber.log.Timber

class SearchMoreAllActionImpl(private val searchApi: SearchApi) : SearchMoreListItemsAction {
    override suspend fun loadMore(state: SearchState, limit: Int, forceRefresh: Boolean): SearchState {
        val currentResults = state.allListResults?.all
        // A missing list or a false hasMore returns the same state object without a network call.
        if (currentResults == null || !hasMore(state)) {
            Timber.d("Nothing more to load")
            return state
        }

        return try {
            // forceRefresh is passed on as showDidYouMean, and the stored query is trimmed before
            // the request.
            val morePrograms = searchApi
                .searchWithFilter(
                    queryString = currentResults.queryString.trim(),
                    pagination = PaginationInput(limit = limit, offset = currentResults.nextOffset),
                    showDidYouMean = forceRefresh
                )
            state.copy(
                isError = false,
                allListResults = ListSearchResults.AllListSearchResults(
                    all = morePrograms.withItems(currentResults.items + morePrograms.items)
                )
            )
        } catch (exception: RemoteApiException) {
            Timber.d(exception, "Failed to load more all")
            state.copy(isError = true)
        }
    }

    override fun hasMore(state: SearchState): Boolean {
        val programs = state.allListResults?.all
        return programs?.hasMore == true
    }
}
