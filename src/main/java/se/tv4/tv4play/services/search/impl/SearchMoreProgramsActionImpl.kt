/*
 * Appends the next page of program results inside a SearchState's typed results. When hasMore
 * holds, loadMore requests up to limit programs at the stored nextOffset with the trimmed stored
 * query. It hands old plus new items to withItems on the response and copies only the programs
 * field. A RemoteApiException sets isError and keeps the old list; forceRefresh has no effect
 * here.
 */
package se.tv4.tv4play.services.search.impl

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.model.SearchState

import timber.log.Timber

class SearchMoreProgramsActionImpl(private val searchApi: SearchApi) : SearchMoreListItemsAction {
    override suspend fun loadMore(state: SearchState, limit: Int, forceRefresh: Boolean): SearchState {
        val currentResults = state.typedListResults
        if (currentResults == null || !hasMore(state)) {
            Timber.d("Nothing more to load")
            return state
        }
        // programs is read directly, without safe calls, so an empty query or offset fallback
        // never applies here.
        val currentPrograms = currentResults.programs
        return try {
            val morePrograms = searchApi
                .searchPrograms(
                    queryString = currentPrograms.queryString.trim(),
                    pagination = PaginationInput(limit = limit, offset = currentPrograms.nextOffset)
                )
            state.copy(
                isError = false,
                typedListResults = currentResults.copy(
                    programs = morePrograms.withItems(currentResults.programs.items + morePrograms.items)
                )
            )
        } catch (exception: RemoteApiException) {
            // Failures are only logged at debug level; the caller learns of them through isError
            // in the returned state.
            Timber.d(exception, "Failed to load more programs")
            state.copy(isError = true)
        }
    }

    override fun hasMore(state: SearchState): Boolean {
        val programs = state.typedListResults?.programs
        return programs?.hasMore == true
    }
}
