/*
 * Loads the next page of sport-event search results and appends it to the typed results held in a
 * SearchState. loadMore first checks hasMore, which reads the stored page's hasMore flag. It then
 * asks SearchApi for the page at the stored offset, using the trimmed stored query. The returned
 * state holds the old items followed by the new ones. A RemoteApiException leaves the results as
 * they were and only sets isError.
 */
package se.tv4.tv4play.services.search.impl

import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.services.search.SearchMoreListItemsAction
import se.tv4.tv4play.services.search.model.SearchState

import timber.log.Timber

class SearchMoreSportEventsActionImpl(
    private val searchApi: SearchApi,
) : SearchMoreListItemsAction {
    override suspend fun loadMore(
        state: SearchState,
        limit: Int,
        forceRefresh: Boolean,
    ): SearchState {
        val oldState = state.typedListResults
        // With no typed results, or when the last page reported nothing more, the state comes back
        // unchanged and no request is made.
        if (oldState == null || !hasMore(state)) {
            Timber.d("Nothing more to load")
            return state
        }

        return try {
            // Requests continue at the stored nextOffset (0 if absent). Example: nextOffset 20 and
            // limit 10 ask for items 20 to 29.
            val nextPage =
                searchApi.searchSportEvents(
                    query = oldState.sportEvents?.queryString?.trim() ?: "",
                    paginationInput =
                        PaginationInput(
                            offset = oldState.sportEvents?.nextOffset ?: 0,
                            limit = limit,
                        ),
                )
            // withItems keeps the new page's hasMore, nextOffset and totalHits but swaps in the
            // joined list, so 20 stored items plus 10 fetched give 30.
            state.copy(
                isError = false,
                typedListResults =
                    oldState.copy(
                        sportEvents =
                            nextPage.withItems(
                                oldState.sportEvents?.items.orEmpty() + nextPage.items,
                            ),
                    ),
            )
        } catch (err: RemoteApiException) {
            Timber.e(err, "Failed to load more sportEvents")
            state.copy(isError = true)
        }
    }

    override fun hasMore(state: SearchState): Boolean {
        val sportEvents = state.typedListResults?.sportEvents

        return sportEvents?.hasMore == true
    }
}
