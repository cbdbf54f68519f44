/*
 * Contract for program assets with CDP content that can be favorited; isFavorite is nullable,
 * while withFavorite takes a definite flag.
 */
package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset

interface FavoriteProgramAssetWithCdpContent : ProgramAssetWithCdpContent, FavoriteAsset {

    val isFavorite: Boolean?

    fun withFavorite(favorite: Boolean): ProgramAssetWithCdpContent
}
