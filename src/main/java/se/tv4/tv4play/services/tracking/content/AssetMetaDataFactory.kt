package se.tv4.tv4play.services.tracking.content

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent

/**
 * Maps an [Asset] to an [AssetMetaData] instance.
 *
 * @param asset The asset to map.
 * @param searchTerm The term the user searched for.
 * @receiver The [PanelMetaData] for the panel this asset belongs to.
 * @return An [AssetMetaData] instance.
 */
fun PanelMetaData.createAssetMetaData(
    asset: Asset,
    searchTerm: String?,
): AssetMetaData {
    // Only Episode, Movie, Series and SportEvent are checked for upsell. Any other Asset, or one
    // with no upsell, gives a null tier id.
    val upsellTierId =
        when (asset) {
            is Episode -> asset.upsell?.tierId
            is Movie -> asset.upsell?.tierId
            is Series -> asset.upsell?.tierId
            is SportEvent -> asset.upsell?.tierId
            else -> null
        }
    // The receiver panel is stored as is, so every asset in one panel shares its page, id, title
    // and row index.
    return AssetMetaData(this, asset.id, searchTerm, upsellTierId)
}
