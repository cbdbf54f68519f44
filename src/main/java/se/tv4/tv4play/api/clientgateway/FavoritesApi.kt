package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.favorite.FavoriteType

interface FavoritesApi {
    /**
     * Paged by limit and offset. filter restricts which item group types are returned.
     */
    suspend fun updateFavorites(limit: Int, offset: Int, filter: List<FavoritesListItemGroupTypeGatewayDto>): FavoritesConnectionGatewayDto
    suspend fun addFavorite(id: String, type: FavoriteType): Boolean
    suspend fun removeFavorite(id: String, type: FavoriteType): Boolean
}
