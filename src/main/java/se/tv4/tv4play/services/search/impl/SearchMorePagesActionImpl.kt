/*
 * Appends the next page of page-type results inside a SearchState's typed results. Once hasMore
 * holds, loadMore asks SearchApi.searchPages for up to limit items from the stored nextOffset and
 * query. It appends the new items after the existing ones via withItems on the response and
 * replaces only the pages field. A RemoteApiException sets isError and keeps the earlier items;
 * forceRefresh is ignored.
 */
package se.tv4.tv4play.services.search.impl

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.model.SearchState

import timber.log.Timber

class SearchMorePagesActionImpl(private val searchApi: SearchApi) : SearchMoreListItemsAction {
    override suspend fun loadMore(state: SearchState, limit: Int, forceRefresh: Boolean): SearchState {
        val currentResults = state.typedListResults
        if (currentResults == null || !hasMore(state)) {
            Timber.d("Nothing more to load")
            return state
        }
        val currentPages = currentResults.pages
        return try {
            val morePages = searchApi
                .searchPages(
                    queryString = currentPages?.queryString?.trim() ?: "",
                    pagination = PaginationInput(limit = limit, offset = currentPages?.nextOffset ?: 0)
                )
            // Clearing isError here means a successful retry after a failed load removes the
            // earlier error flag.
            state.copy(
                isError = false,
                typedListResults = currentResults.copy(
                    pages = morePages.withItems((currentResults.pages?.items ?: emptyList()) + morePages.items)
                )
            )
        } catch (exception: RemoteApiException) {
            Timber.d(exception, "Failed to load more pages")
            state.copy(isError = true)
        }
    }

    /**
     * A null typed result, null pages or a false flag all give false, which stops loadMore before
     * any request.
     */
    override fun hasMore(state: SearchState): Boolean {
        val pages = state.typedListResults?.pages
        return pages?.hasMore == true
    }
}
