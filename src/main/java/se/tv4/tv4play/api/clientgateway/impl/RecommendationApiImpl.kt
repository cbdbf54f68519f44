/*
 * Loads one page of popular media from the gateway and turns each item into a series or movie
 * program asset. Apollo failures become the remote API exception before the data is unwrapped.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import se.tv4.tv4play.api.clientgateway.RecommendationApi
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMovieImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSeriesImpl
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.gatewayapi.graphql.PopularMediaQuery

internal class RecommendationApiImpl(
    private val apolloClient: ApolloClient,
) : RecommendationApi {
    override suspend fun fetchProgramRecommendations(): List<ProgramAsset> =
        try {
            // TODO Pagination
            val query = PopularMediaQuery(limit = 10)
            apolloClient.query(query).execute()
        } catch (exception: ApolloException) {
            throw exception.toRemoteApiException()
        }.unwrapData()
            .popularMedia.items.mapNotNull { it.onPopularMediaSeriesItem?.series?.series?.toSeriesImpl() ?: it.onPopularMediaMovieItem?.movie?.movie?.toMovieImpl() }

    companion object
}
