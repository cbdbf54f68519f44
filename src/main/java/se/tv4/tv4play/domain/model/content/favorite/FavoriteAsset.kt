package se.tv4.tv4play.domain.model.content.favorite

import se.tv4.tv4play.domain.model.content.Asset

/**
 * An asset that can be put in the user's list; [favoriteType] picks the list it goes to.
 */
interface FavoriteAsset : Asset {
    val title: String
    val favoriteType: FavoriteType
}
