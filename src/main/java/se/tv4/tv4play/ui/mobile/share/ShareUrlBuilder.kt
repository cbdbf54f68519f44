/*
 * Builds a share link by picking the configured URL prefix for the asset type and appending the
 * asset id to it.
 */
package se.tv4.tv4play.ui.mobile.share

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import se.tv4.tv4play.domain.model.config.UrlConfig

class ShareUrlBuilder(private val urlConfig: UrlConfig) {

    /**
     * The id is appended with no separator and no encoding added.
     */
    fun buildShareUrl(assetType: ShareAssetType, assetId: String): String = when(assetType) {
        ShareAssetType.EPISODE -> urlConfig.episodeUrl + assetId
        ShareAssetType.CLIP -> urlConfig.clipUrl+ assetId
        ShareAssetType.PROGRAM -> urlConfig.programUrl+ assetId
    }

    @Parcelize
    enum class ShareAssetType: Parcelable {
        PROGRAM,
        EPISODE,
        CLIP
    }
}
