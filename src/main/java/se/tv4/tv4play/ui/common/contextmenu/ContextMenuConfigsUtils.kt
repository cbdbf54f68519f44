/*
 * Helpers that build context-menu data: an asset-details text config from a duration and a
 * date-time, and a parcelable copy of a favorite asset.
 */
package se.tv4.tv4play.ui.common.contextmenu

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Duration

fun createAssetDetailsConfig(duration: Duration?, time: DateTime?): ContextMenuConfig.TextsConfig.AssetDetailsConfig? {
    // If either input or its value is null, the function returns null, so no details config exists
    // without both.
    val calculatedDuration = duration?.value ?: return null
    val calculatedDateTime = time?.readableDateTime ?: return null
    return ContextMenuConfig.TextsConfig.AssetDetailsConfig(calculatedDuration, calculatedDateTime)
}

fun FavoriteAsset.toParcelableFavoriteAsset(): ParcelableFavoriteAsset {
    return ParcelableFavoriteAsset(id = id, title = title, type = favoriteType)
}
