package se.tv4.tv4play.domain.model.content.favorite

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A favourite reduced to what adding and removing it needs, so it can travel in fragment arguments.
 */
@Parcelize
data class ParcelableFavoriteAsset(
    override val id: String,
    override val title: String,
    val type: FavoriteType,
) : FavoriteAsset, Parcelable {

    override val favoriteType: FavoriteType
        get() = type
}
