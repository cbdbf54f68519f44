package se.tv4.tv4play.domain.model.content.favorite

/**
 * The three lists a favourite can go to, chosen by FavoriteAsset.favoriteType.
 */
enum class FavoriteType {
    SERIES,
    MOVIE,
    CLIP,
}
