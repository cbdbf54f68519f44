/*
 * Declares the favorites operations that callers use: loading, paging and refreshing clip and
 * program favorites exposed as MediatorLiveData, and suspend calls that add, remove, check or
 * toggle a single asset.
 */
package se.tv4.tv4play.services.favorites

import androidx.lifecycle.MediatorLiveData
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset

interface FavoritesService {
    fun reset()

    fun isFetchingProgramFavorites(): Boolean

    fun loadClipFavorites()

    fun loadProgramFavorites()

    fun hasMoreClipFavorites(): Boolean

    fun refresh()

    fun getClipFavorites(): MediatorLiveData<*>

    fun getProgramFavorites(): MediatorLiveData<*>

    suspend fun addFavorite(asset: FavoriteAsset)

    suspend fun removeFavorite(asset: FavoriteAsset)

    suspend fun isFavorite(asset: FavoriteAsset): Boolean

    suspend fun toggleFavorite(asset: FavoriteAsset): Boolean
}
