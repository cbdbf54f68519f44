/*
 * Looks up a media by id with a GraphQL query and, when that media is a series, maps its
 * personalized series content to the domain type. Apollo failures are rethrown through
 * toRemoteApiException.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSeriesWithPersonalizedContentImpl
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.gatewayapi.graphql.PersonalizedSeriesQuery

internal class PersonalizedMediaApiImpl(
    private val apolloClient: ApolloClient,
) : PersonalizedMediaApi {
    override suspend fun getPersonalizedMedia(id: String): SeriesWithPersonalizedContent? {
        val response = try {
            apolloClient
                .query(
                    PersonalizedSeriesQuery(
                        mediaId = id,
                    )
                )
                .execute()
        } catch (apolloException: ApolloException) {
            throw apolloException.toRemoteApiException()
        }
        // Returns null when the media is absent, is not a series, or lacks the personalized
        // fragment, instead of throwing as the panel and playable-asset lookups do.
        return response.unwrapData().media?.onSeries?.seriesWithPersonalizedContent?.toSeriesWithPersonalizedContentImpl()
    }
}
