/*
 * Sends continue-watching mutations through the injected Apollo client and turns the replies into
 * domain values. Each method runs one mutation, rethrows an ApolloException as the remote API
 * exception, then reads the unwrapped response data.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toContinueWatchingItem
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.gatewayapi.graphql.MarkAsSeenMutation
import se.tv4.tv4play.gatewayapi.graphql.RemoveFromContinueWatchingMutation
import se.tv4.tv4play.gatewayapi.graphql.type.MarkAsSeenInput

internal class ContinueWatchingApiImpl(private val apolloClient: ApolloClient) : ContinueWatchingApi {

    override suspend fun markAsSeen(assetId: String) = run {
        val response = try {
            apolloClient
                .mutation(MarkAsSeenMutation(MarkAsSeenInput(assetId)))
                .execute()
        } catch (e: ApolloException) {
            // Only Apollo failures are translated here; any other exception passes through
            // unchanged.
            throw e.toRemoteApiException()
        }
        // Gives null when the reply has no next entry or that entry has no continue-watching item;
        // otherwise the item is mapped to the domain model.
        response.unwrapData().markAsSeen.nextEntry?.continueWatchingItem?.toContinueWatchingItem()
    }

    override suspend fun removeContinueWatching(assetId: String): Boolean {
        val response = try {
            apolloClient.mutation(RemoveFromContinueWatchingMutation(assetId)).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // Success means the server echoed back the same id, so a reply naming another entry
        // returns false instead of throwing.
        return response.unwrapData().removeFromContinueWatching.continueWatchingEntryId == assetId
    }
}
