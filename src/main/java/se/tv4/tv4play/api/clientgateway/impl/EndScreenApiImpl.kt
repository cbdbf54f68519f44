/*
 * Queries end-screen data for an id and builds an EndScreenRecommendation from it, or returns null
 * when the response has no end screen. The kind of next content chooses the wrapper: an episode or
 * an upcoming episode is paired with the mapped recommendations, and otherwise a non-empty
 * recommendation list is used alone.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import se.tv4.tv4play.api.clientgateway.EndScreenApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.mapRecommendations
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisode
import se.tv4.tv4play.api.clientgateway.impl.mappers.toUpcomingEpisode
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.gatewayapi.graphql.EndScreenRecommendationsQuery

internal class EndScreenApiImpl(private val apolloClient: ApolloClient) : EndScreenApi {

    override suspend fun getEndScreen(id: String): EndScreenRecommendation? {
        val response = try {
            apolloClient.query(
                EndScreenRecommendationsQuery(id)
            ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        val endScreenData = response.unwrapData().endScreen
        return if (endScreenData != null) {
            val nextContent = endScreenData.nextContent
            val recommendations = endScreenData.recommendations
            // Falls back to the recommended titles when there is no next episode to show
            val endScreenRecommendations = nextContent?.let {
                // Next content that is neither an episode nor an upcoming episode makes this when
                // give null, which sends control to the fallback after the elvis.
                when {
                    it.onEpisode != null -> EndScreenEpisodeRecommendation(
                        it.onEpisode.episode.toEpisode(),
                        recommendations.mapRecommendations(),
                    )
                    it.onUpcomingEpisode != null -> EndScreenUpcomingEpisodeRecommendation(
                        it.onUpcomingEpisode.upcomingEpisode.toUpcomingEpisode(),
                        recommendations.mapRecommendations(),
                    )
                    else -> null
                }
            } ?: recommendations.mapRecommendations().takeIf { it.isNotEmpty() }?.let {
                // Only reached with a non-empty list, since takeIf turns an empty one into null.
                EndScreenProgramAssetsRecommendation(it)
            }
            // With no usable next content and no recommendations this still returns an
            // EndScreenRecommendation that wraps null; the function returns null only when
            // endScreen itself is missing.
            EndScreenRecommendation(endScreenRecommendations)
        } else {
            null
        }
    }
}
