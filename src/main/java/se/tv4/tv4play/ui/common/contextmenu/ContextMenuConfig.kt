package se.tv4.tv4play.ui.common.contextmenu

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

/**
 * What a long-press menu shows: its texts and the options it offers. Passed to the phone and TV
 * context menu fragments as an argument, so it is parcelable; a null option is not offered.
 */
@Parcelize
data class ContextMenuConfig(
    val textsConfig: TextsConfig,
    val optionsConfig: OptionsConfig,
) : Parcelable {

    @Parcelize
    data class TextsConfig(
        val title: String,
        val subtitle: String? = null,
        val description: String? = null,
        val label: String? = null,
        val assetDetails: AssetDetailsConfig? = null,
    ) : Parcelable {

        /**
         * Two display texts (duration and date) that the phone menu joins into one caption.
         */
        @Parcelize
        data class AssetDetailsConfig(
            val title: String,
            val subtitle: String,
        ) : Parcelable
    }

    /**
     * The options in menu order.
     */
    @Parcelize
    data class OptionsConfig(
        val play: PlayOptionConfig? = null,
        val share: ShareOptionConfig? = null,
        val toggleMyList: ToggleMyListOptionConfig? = null,
        val markAsSeen: MarkAsSeenInCwOptionConfig? = null,
        val deleteFromCw: DeleteFromCwOptionConfig? = null,
        val openCdp: OpenCdpOptionConfig? = null,
    ) : Parcelable {

        /**
         * With [playEpisodes] the id is a series, and the menu looks up the episode to play.
         */
        @Parcelize
        data class PlayOptionConfig(
            val id: String,
            val title: String?,
            val playEpisodes: Boolean,
        ) : Parcelable

        @Parcelize
        data class ShareOptionConfig(
            val id: String,
            val type: ShareUrlBuilder.ShareAssetType,
            val title: String,
            val contentDescription: String,
        ) : Parcelable

        @Parcelize
        data class ToggleMyListOptionConfig(
            val asset: ParcelableFavoriteAsset,
        ) : Parcelable

        @Parcelize
        data class MarkAsSeenInCwOptionConfig(
            val assetId: String,
        ) : Parcelable

        @Parcelize
        data class DeleteFromCwOptionConfig(
            val assetId: String,
        ) : Parcelable

        /**
         * Opens the program page [id]; a [hidden] option is kept in the config but not shown.
         */
        @Parcelize
        data class OpenCdpOptionConfig(
            val id: String,
            val isNews: Boolean,
            val imageId: String? = null,
            val hidden: Boolean = false,
        ) : Parcelable
    }
}
