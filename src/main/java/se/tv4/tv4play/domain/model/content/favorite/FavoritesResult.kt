package se.tv4.tv4play.domain.model.content.favorite

/**
 * One or more fetched pages of favorites: whether the server has more, its total (null when not
 * asked) and the offset the next page starts at.
 */
data class FavoritesResult(
    val items: List<FavoriteAsset>,
    val hasMore: Boolean,
    val totalCount: Int?,
    val offset: Int,
)
