package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.FavoritesResult

interface FavoritesApi {
    /**
     * Paged by limit and offset. filters restricts which types are returned (null: all).
     */
    suspend fun getFavorites(offset: Int, limit: Int, filters: List<FavoriteType>?): FavoritesResult
    suspend fun addFavorite(id: String, type: FavoriteType): FavoriteAsset
    suspend fun removeFavorite(id: String, type: FavoriteType): FavoriteAsset
}
