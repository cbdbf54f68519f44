/*
 * Runs the app's search and search-history GraphQL operations through an injected ApolloClient and
 * turns the responses into domain assets. Each method builds a query or mutation, executes it, and
 * rethrows any ApolloException as the exception produced by toRemoteApiException. It then unwraps
 * the response data and maps each item through the same fallback chain of mappers: movie, series,
 * sport event, clip, then page reference. The typed search methods all send ListSearchQuery and
 * differ only in the requested types, the filterIsInstance target and how totalHits is computed.
 * No state is kept besides the client, so the methods can be called in any order and concurrently.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toClip
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMovieImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPageImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSearchPagination
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSeriesImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImpl
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.countByType
import se.tv4.tv4play.domain.util.ListSearchVideoType
import se.tv4.tv4play.gatewayapi.graphql.AddSearchHistoryItemMutation
import se.tv4.tv4play.gatewayapi.graphql.ClearSearchHistoryMutation
import se.tv4.tv4play.gatewayapi.graphql.ListSearchQuery
import se.tv4.tv4play.gatewayapi.graphql.PopularMediaQuery
import se.tv4.tv4play.gatewayapi.graphql.SearchHistoryQuery
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchInput
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryInput
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryMutationInput
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.model.SearchResult

/**
 * Implements SearchApi over a single ApolloClient, which every method uses and none modifies.
 */
internal class SearchApiImpl(private val apolloClient: ApolloClient) : SearchApi {

    /**
     * Asks the gateway for SPORT_EVENT results only, using the caller's offset and limit as given,
     * and returns them as a SearchResult of sport events.
     */
    override suspend fun searchSportEvents(queryString: String, paginationInput: PaginationInput): SearchResult<SportEvent> {
        // Only execution is inside the try, so an exception thrown later while mapping the
        // response reaches the caller unconverted.
        val response = try {
            apolloClient.query(
                ListSearchQuery(
                    ListSearchInput(
                        offset = paginationInput.offset,
                        limit = paginationInput.limit,
                        query = queryString,
                        types = listOf(ListSearchTypes.SPORT_EVENT.rawValue)
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            // Callers therefore see the remote API exception type, never the raw ApolloException,
            // for failures raised by execute.
            throw ex.toRemoteApiException()
        }

        return response.unwrapData().result.let { result ->
            val searchPagination = result.pageInfo.listSearchPageInfo.toSearchPagination()
            // The elvis chain takes the first non-null fragment in the order movie, series, sport
            // event, clip, page. An item with none of them maps to null and is dropped by
            // mapNotNull. filterIsInstance then drops anything that is not a SportEvent, so with
            // limit 20 and two non-sport items the list holds 18 even though hasMore may still be
            // true.
            val items = result.items.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            }.filterIsInstance<SportEvent>()

            // totalHits counts only sport events. The next offset comes from the raw page info, so
            // callers should page by nextOffset, not by items.size.
            SearchResult(
                queryString = queryString,
                totalHits = result.pageInfo.listSearchPageInfo.countByType(ListSearchVideoType.SPORT_EVENT),
                items = items,
                hasMore = searchPagination.hasNextPage,
                nextOffset = searchPagination.nextPageOffset,
            )
        }
    }

    /**
     * Fetches up to limit popular items and keeps only the movie and series variants. Items of any
     * other popular-media kind give null and are dropped, so the list can be shorter than limit.
     */
    override suspend fun getPopularSearches(limit: Int): List<Asset> {
        val response = try {
            apolloClient.query(PopularMediaQuery(limit = limit)).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }
        // The doubled movie?.movie and series?.series steps walk the nested generated fragment
        // types down to the object the mapper accepts.
        return response.unwrapData().popularMedia.items.mapNotNull { item ->
            item.onPopularMediaMovieItem?.movie?.movie?.toMovieImpl()
                ?: item.onPopularMediaSeriesItem?.series?.series?.toSeriesImpl()
        }
    }

    /**
     * Searches movies and series in one request and keeps only results that are ProgramAsset.
     */
    override suspend fun searchPrograms(
        queryString: String,
        paginationInput: PaginationInput
    ): SearchResult<ProgramAsset> {
        val response = try {
            apolloClient.query(
                ListSearchQuery(
                    ListSearchInput(
                        offset = paginationInput.offset,
                        limit = paginationInput.limit,
                        query = queryString,
                        types = listOf(
                            ListSearchTypes.MOVIE.rawValue,
                            ListSearchTypes.SERIES.rawValue
                        )
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }

        // Paging works as in searchSportEvents: hasMore and nextOffset come from the server's page
        // info, while items has already been filtered.
        return response.unwrapData().result.let { result ->
            val pageInfo = result.pageInfo.listSearchPageInfo.toSearchPagination()
            // Same mapper chain as the other list searches; filterIsInstance<ProgramAsset> removes
            // sport events, clips and pages if the server returns any despite the type list.
            val items = result.items.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            }.filterIsInstance<ProgramAsset>()
            // totalHits is counted by the PROGRAM type from the raw page info, not taken from the
            // mapped pagination's total.
            SearchResult(
                queryString = queryString,
                totalHits = result.pageInfo.listSearchPageInfo.countByType(ListSearchVideoType.PROGRAM),
                items = items,
                hasMore = pageInfo.hasNextPage,
                nextOffset = pageInfo.nextPageOffset,
            )
        }
    }

    /**
     * Records query under the given history type and returns the updated history from the mutation
     * response, with limit bounding how many history items the server sends back.
     */
    override suspend fun addSearchHistory(query: String, type: SearchHistoryType, limit: Int): List<Asset> {
        val mutation = AddSearchHistoryItemMutation(
            input = SearchHistoryMutationInput(query = query, type = type),
            limit = limit
        )
        val response = try {
            apolloClient.mutation(mutation).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }

        // Only the success-response variant carries a history. Any other variant, or a null
        // anywhere along the chain, yields an empty list rather than an exception, so an empty
        // result can mean either an empty history or a non-success response.
        return response.unwrapData().addSearchHistoryItem.onSearchHistoryMutationSuccessResponse?.searchHistory?.searchItems?.items?.mapNotNull { item ->
            item.movie?.toMovieImpl()
                ?: item.series?.toSeriesImpl()
                ?: item.sportEvent?.toSportEventImpl()
                ?: item.clip?.toClip()
                ?: item.pageReference?.toPageImpl()
        } ?: emptyList()
    }

    /**
     * Searches pages only and keeps results that are Page, counting totalHits by the PAGE type.
     */
    override suspend fun searchPages(queryString: String, paginationInput: PaginationInput): SearchResult<Page> {
        val response = try {
            apolloClient.query(
                ListSearchQuery(
                    ListSearchInput(
                        offset = paginationInput.offset,
                        limit = paginationInput.limit,
                        query = queryString,
                        types = listOf(ListSearchTypes.PAGE.rawValue)
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }
        // Pagination fields again come from the unfiltered page info, so page by nextOffset rather
        // than by the number of returned items.
        return response.unwrapData().result.let { result ->
            val pageInfo = result.pageInfo.listSearchPageInfo.toSearchPagination()
            val items = result.items.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            }.filterIsInstance<Page>()

            SearchResult(
                queryString = queryString,
                totalHits = result.pageInfo.listSearchPageInfo.countByType(ListSearchVideoType.PAGE),
                items = items,
                hasMore = pageInfo.hasNextPage,
                nextOffset = pageInfo.nextPageOffset,
            )
        }
    }

    /**
     * Reads stored search history restricted to the chosen types, up to limit entries.
     */
    override suspend fun getSearchHistory(limit: Int, onlyMoviesAndSeries: Boolean): List<Asset> {
        val response = try {
            // true sends only MOVIE and SERIES. false sends all five history types the mappers
            // below can handle.
            val types = if (onlyMoviesAndSeries) {
                listOf(SearchHistoryType.MOVIE, SearchHistoryType.SERIES)
            } else {
                listOf(
                    SearchHistoryType.MOVIE,
                    SearchHistoryType.SERIES,
                    SearchHistoryType.SPORT_EVENT,
                    SearchHistoryType.CLIP,
                    SearchHistoryType.PAGE
                )
            }

            // Optional.Present sends the types list explicitly rather than leaving the input field
            // absent.
            apolloClient.query(
                SearchHistoryQuery(
                    input = SearchHistoryInput(
                        limit = limit,
                        types = Optional.Present(types)
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }

        // Unlike the mutations, there is no success-variant check or empty-list fallback here: the
        // result items are read directly from the unwrapped data.
        return response.unwrapData().result.searchItems.items.mapNotNull { item ->
            item.movie?.toMovieImpl()
                ?: item.series?.toSeriesImpl()
                ?: item.sportEvent?.toSportEventImpl()
                ?: item.clip?.toClip()
                ?: item.pageReference?.toPageImpl()
        }
    }

    /**
     * General search whose type set is picked by the flag, returning every mapped asset without
     * per-type filtering.
     */
    override suspend fun searchWithFilter(
        queryString: String,
        paginationInput: PaginationInput,
        filterByMovieAndSeries: Boolean
    ): SearchResult<Asset> {
        // Same split as getSearchHistory: true limits the query to MOVIE and SERIES, false asks
        // for all five list-search types.
        val types = if (filterByMovieAndSeries) {
            listOf(ListSearchTypes.MOVIE, ListSearchTypes.SERIES)
        } else {
            listOf(
                ListSearchTypes.MOVIE,
                ListSearchTypes.SERIES,
                ListSearchTypes.SPORT_EVENT,
                ListSearchTypes.CLIP,
                ListSearchTypes.PAGE
            )
        }

        // The enum values are turned into their rawValue strings when the input is built, because
        // ListSearchInput takes strings here.
        val response = try {
            apolloClient.query(
                ListSearchQuery(
                    input = ListSearchInput(
                        offset = paginationInput.offset,
                        limit = paginationInput.limit,
                        query = queryString,
                        types = types.map { it.rawValue }
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }

        return response.unwrapData().result.let { result ->
            val pageInfo = result.pageInfo.listSearchPageInfo.toSearchPagination()
            // filterIsInstance<Asset> keeps every mapped element that is an Asset, so no result
            // type is singled out.
            val items = result.items.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            }.filterIsInstance<Asset>()
            // totalHits uses totalCount from the mapped pagination instead of a countByType call,
            // so it covers every requested type together.
            SearchResult(
                queryString = queryString,
                totalHits = pageInfo.totalCount,
                items = items,
                hasMore = pageInfo.hasNextPage,
                nextOffset = pageInfo.nextPageOffset,
            )
        }
    }

    /**
     * Searches clips only, keeps results that are Clip and counts totalHits by the CLIP type.
     */
    override suspend fun searchClips(
        queryString: String,
        paginationInput: PaginationInput
    ): SearchResult<Clip> {
        val response = try {
            apolloClient.query(
                ListSearchQuery(
                    input = ListSearchInput(
                        offset = paginationInput.offset,
                        limit = paginationInput.limit,
                        query = queryString,
                        types = listOf(ListSearchTypes.CLIP.rawValue)
                    )
                )
            ).execute()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }

        // As in the other typed searches, hasMore and nextOffset reflect the raw page, not the
        // filtered clip list.
        return response.unwrapData().result.let { result ->
            val pageInfo = result.pageInfo.listSearchPageInfo.toSearchPagination()
            val items = result.items.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            }.filterIsInstance<Clip>()

            SearchResult(
                queryString = queryString,
                totalHits = result.pageInfo.listSearchPageInfo.countByType(ListSearchVideoType.CLIP),
                items = items,
                hasMore = pageInfo.hasNextPage,
                nextOffset = pageInfo.nextPageOffset,
            )
        }
    }

    /**
     * Clears the stored history and returns whatever history the success response still reports,
     * or an empty list for any other variant.
     */
    override suspend fun clearSearchHistory(): List<Asset> {
        // Here the try also wraps unwrapData and the mapping, but only ApolloException is caught
        // and converted. Other exceptions from those steps pass through unchanged.
        return try {
            val response = apolloClient.mutation(
                ClearSearchHistoryMutation()
            ).execute()

            response.unwrapData().clearSearchHistory.onSearchHistoryMutationSuccessResponse?.searchHistory?.searchItems?.items?.mapNotNull { item ->
                item.movie?.toMovieImpl()
                    ?: item.series?.toSeriesImpl()
                    ?: item.sportEvent?.toSportEventImpl()
                    ?: item.clip?.toClip()
                    ?: item.pageReference?.toPageImpl()
            } ?: emptyList()
        } catch (ex: ApolloException) {
            throw ex.toRemoteApiException()
        }
    }
}
