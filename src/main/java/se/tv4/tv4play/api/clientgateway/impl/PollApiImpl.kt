/*
 * Fetches polls from the GraphQL gateway, either one poll by id or every poll attached to a
 * program asset or a video asset. All three methods switch to the injected dispatcher and run the
 * query there. They turn Apollo failures into the remote API exception and unwrap the response
 * data. They then convert maxAge from seconds to milliseconds and map each item through the
 * elimination or the survey mapper. Items that match neither fragment are skipped, and the class
 * keeps no state beyond the client and the dispatcher.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEliminationPoll
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSurveyPoll
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.gatewayapi.graphql.PollQuery
import se.tv4.tv4play.gatewayapi.graphql.PollsQuery

/**
 * Both query kinds map elimination and survey polls the same way; each live trigger stays open
 * for the response's pollsConfiguration.maxAge (seconds).
 */
internal class PollApiImpl(
    gatewayApiClient: ApolloClient,
    ioDispatcher: CoroutineDispatcher,
) : PollApi {
    private val apolloClient: ApolloClient = gatewayApiClient
    private val dispatcher: CoroutineDispatcher = ioDispatcher

    /**
     * Returns the first item that maps to a poll, or null when no item does; items after that
     * first match are never mapped.
     */
    override suspend fun getPoll(pollId: String) =
        withContext(dispatcher) {
            val response = try {
                val query = PollQuery(id = pollId)
                apolloClient.query(query).execute()
            } catch (e: ApolloException) {
                // Only ApolloException thrown by building or executing the query is converted
                // here; anything unwrapData throws on the next step passes through unchanged.
                throw e.toRemoteApiException()
            }
            val data = response.unwrapData()
            // Both mappers get the window in milliseconds, so a maxAge of 30 becomes a deadlineMs
            // of 30000.
            val deadlineMs = data.pollsConfiguration.maxAge * 1000
            data.polls.items.firstNotNullOfOrNull {
                // The elimination fragment is checked first, so an item that carries both
                // fragments is always mapped as an elimination poll.
                val pollFragment = it.onEliminationPoll?.eliminationPoll
                if (pollFragment != null) {
                    pollFragment.toEliminationPoll(deadlineMs)
                } else {
                    val surveyPollFragment = it.onSurveyPoll?.surveyPoll
                    surveyPollFragment?.toSurveyPoll(deadlineMs)
                }
            }
        }

    override suspend fun getProgramAssetPolls(programAssetId: String) =
        withContext(dispatcher) {
            val response = try {
                // Only the program asset id is set, so the gateway filters by program asset alone.
                val query = PollsQuery(programAssetId = programAssetId, videoAssetId = null)
                apolloClient.query(query).execute()
            } catch (e: ApolloException) {
                throw e.toRemoteApiException()
            }
            val data = response.unwrapData()
            val deadlineMs = data.pollsConfiguration.maxAge * 1000
            // mapNotNull keeps the server's order, drops unmatched items, and returns an empty
            // list rather than null when nothing matches.
            data.polls.items.mapNotNull {
                val pollFragment = it.onEliminationPoll?.eliminationPoll
                if (pollFragment != null) {
                    pollFragment.toEliminationPoll(deadlineMs)
                } else {
                    val surveyPollFragment = it.onSurveyPoll?.surveyPoll
                    surveyPollFragment?.toSurveyPoll(deadlineMs)
                }
            }
        }

    override suspend fun getVideoAssetPolls(videoAssetId: String) =
        withContext(dispatcher) {
            val response = try {
                // This mirrors the program query, with the video asset id set and the program
                // asset id left null.
                val query = PollsQuery(programAssetId = null, videoAssetId = videoAssetId)
                apolloClient.query(query).execute()
            } catch (e: ApolloException) {
                throw e.toRemoteApiException()
            }
            val data = response.unwrapData()
            val deadlineMs = data.pollsConfiguration.maxAge * 1000
            data.polls.items.mapNotNull {
                val pollFragment = it.onEliminationPoll?.eliminationPoll
                if (pollFragment != null) {
                    pollFragment.toEliminationPoll(deadlineMs)
                } else {
                    val surveyPollFragment = it.onSurveyPoll?.surveyPoll
                    surveyPollFragment?.toSurveyPoll(deadlineMs)
                }
            }
        }
}
