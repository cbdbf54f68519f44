/*
 * Implements FavoritesApi on top of an Apollo GraphQL client. Adding or removing a favorite sends
 * a mutation, and listing favorites sends a paged query only when the user store holds a user.
 * Each call catches ApolloException from execute, rethrows it through toRemoteApiException, and
 * reads the payload through unwrapData. Gateway favorites are mapped to domain FavoriteAsset
 * values, and the query's page info becomes the paging fields of a FavoritesResult.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toDomainFavorite
import se.tv4.tv4play.api.clientgateway.impl.mappers.toGatewayFavoriteType
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagination
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.FavoritesResult
import se.tv4.tv4play.gatewayapi.graphql.AddFavoriteMutation
import se.tv4.tv4play.gatewayapi.graphql.FavoritesQuery
import se.tv4.tv4play.gatewayapi.graphql.RemoveFavoriteMutation
import se.tv4.tv4play.gatewayapi.graphql.type.FavoriteMutationInput
import se.tv4.tv4play.gatewayapi.graphql.type.FavoritesInput

/**
 * Keeps no mutable state beyond the injected client and user store, so the three calls do not
 * depend on each other's order.
 */
internal class FavoritesApiImpl(
    private val apolloClient: ApolloClient,
    private val userStore: UserStore,
) : FavoritesApi {

    override suspend fun removeFavorite(assetId: String, type: FavoriteType): FavoriteAsset {
        val gatewayType = type.toGatewayFavoriteType()
        val response = try {
            apolloClient.mutation(RemoveFavoriteMutation(mutationInput = FavoriteMutationInput(assetId, gatewayType))).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // The nested favorite chain may be null at any level. If any step is null, a
        // RemoteApiException naming the asset id is built, passed to logError and thrown instead
        // of a result being returned.
        return response.unwrapData().removeFavorite?.favorite?.favorite?.toDomainFavorite()
            ?: throw RemoteApiException("Empty removeFavorite for assetId $assetId").also { logError(it) }
    }

    override suspend fun getFavorites(
        offset: Int,
        limit: Int,
        filters: List<FavoriteType>?,
    ): FavoritesResult {
        // Login is judged only by whether userStore.getUser() is non-empty.
        val isLoggedIn = userStore.getUser().isNotEmpty()
        // Logged-out users have no favorites, so skip the request
        if (!isLoggedIn) {
            // Arguments follow the order used at the end: no next page, a null total and a next
            // offset of 0.
            return FavoritesResult(emptyList(), false, null, 0)
        }

        val response = try {
            apolloClient.query(
                FavoritesQuery(
                    input = FavoritesInput(
                        offset = offset,
                        limit = limit,
                        types = Optional.presentIfNotNull(filters?.map { it.toGatewayFavoriteType().rawValue }),
                    ),
                ),
            ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        val data = response.unwrapData().favorites

        val pagination = data.pageInfo.pageInfo.toPagination()
        // An UnsupportedOperationException raised while mapping any item is rethrown through
        // toRemoteApiException, so one unmappable item fails the whole page rather than being
        // skipped.
        val favorites = try {
            data.items
                .map(FavoritesQuery.Item::favorite)
                .map { it.toDomainFavorite() }
        } catch (e: UnsupportedOperationException) {
            throw e.toRemoteApiException()
        }

        return FavoritesResult(favorites, pagination.hasNextPage, pagination.totalCount, pagination.nextPageOffset)
    }

    override suspend fun addFavorite(assetId: String, type: FavoriteType): FavoriteAsset {
        val gatewayType = type.toGatewayFavoriteType()
        val response = try {
            apolloClient.mutation(AddFavoriteMutation(mutationInput = FavoriteMutationInput(assetId, gatewayType))).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
        // Same null handling as removeFavorite, with addFavorite in the message.
        return response.unwrapData().addFavorite?.favorite?.favorite?.toDomainFavorite()
            ?: throw RemoteApiException("Empty addFavorite for assetId $assetId").also { logError(it) }
    }
}
