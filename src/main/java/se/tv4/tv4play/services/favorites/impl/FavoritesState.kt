package se.tv4.tv4play.services.favorites.impl

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset

/**
 * State of one favorites list as FavoritesServiceImpl publishes it: nothing fetched yet, a fetch
 * running, or the outcome with the items held and whether more pages remain.
 */
sealed class FavoritesState {
    object IDLE : FavoritesState()

    object BUSY : FavoritesState()

    data class Result(
        val result: kotlin.Result<Unit>,
        val items: List<FavoriteAsset>,
        val hasMore: Boolean,
    ) : FavoritesState()
}
