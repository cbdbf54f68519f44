/*
 * Appends the next page of clip results inside a SearchState's typed results. When hasMore holds,
 * loadMore requests up to limit clips from the stored nextOffset with the stored query. It joins
 * old and new items onto the new response and copies only the clips field, so the other typed
 * lists stay as they were. A RemoteApiException only sets isError, and forceRefresh is not used.
 */
package se.tv4.tv4play.services.search.impl

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.model.SearchState

import timber.log.Timber

class SearchMoreClipsActionImpl(private val searchApi: SearchApi) : SearchMoreListItemsAction {
    override suspend fun loadMore(state: SearchState, limit: Int, forceRefresh: Boolean): SearchState {
        val currentResults = state.typedListResults
        // A true hasMore already implies clips is non-null, so the "" and 0 fallbacks below only
        // keep the types nullable-safe.
        if (currentResults == null || !hasMore(state)) {
            Timber.d("Nothing more to load")
            return state
        }
        val currentClips = currentResults.clips
        return try {
            // Example: with 20 clips loaded and nextOffset 20, limit 10 requests offset 20, and
            // the merged list holds the 20 followed by whatever comes back.
            val moreClips = searchApi
                .searchClips(
                    queryString = currentClips?.queryString?.trim() ?: "",
                    pagination = PaginationInput(limit = limit, offset = currentClips?.nextOffset ?: 0)
                )
            state.copy(
                isError = false,
                typedListResults = currentResults.copy(
                    clips = moreClips.withItems((currentResults.clips?.items ?: emptyList()) + moreClips.items)
                )
            )
        } catch (exception: RemoteApiException) {
            Timber.d(exception, "Failed to load more clips")
            state.copy(isError = true)
        }
    }

    override fun hasMore(state: SearchState): Boolean {
        val clips = state.typedListResults?.clips
        return clips?.hasMore == true
    }
}
