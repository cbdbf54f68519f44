/*
 * Fetches the login screen trailer video URL with a MiscQuery, rethrowing ApolloException through
 * toRemoteApiException.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.gatewayapi.graphql.MiscQuery

internal class LandingPageTrailerApiImpl(
    private val apolloClient: ApolloClient,
) : LandingPageTrailerApi {
    override suspend fun getLandingPageTrailer(): String? {
        val response = try {
            apolloClient.query(MiscQuery()).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // A null anywhere in the chain, or a blank mp4 string such as only spaces, yields null
        // rather than an error.
        return response.unwrapData().misc?.misc?.loginScreenVideo?.mp4?.takeIf(String::isNotBlank)
    }
}
