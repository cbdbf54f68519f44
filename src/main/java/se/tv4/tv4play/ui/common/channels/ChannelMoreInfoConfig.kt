package se.tv4.tv4play.ui.common.channels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

/**
 * What the channel more-info sheet shows for one EPG item: texts, images and the options offered.
 * Built by createChannelMoreInfoConfig and passed to the sheet in its arguments.
 */
@Parcelize
data class ChannelMoreInfoConfig(
    val texts: TextsConfig,
    val rating: @RawValue ParentalRating?,
    val images: ImagesConfig,
    val options: OptionsConfig,
) : Parcelable {

    @Parcelize
    data class TextsConfig(
        val title: String?,
        val timeIndication: String?,
        val synopsis: String?,
        val additionalInfo: List<String>,
    ) : Parcelable

    @Parcelize
    data class ImagesConfig(
        val imageUrl: String?,
        val logoUrl: String?,
    ) : Parcelable

    @Parcelize
    data class OptionsConfig(
        val play: PlayOptionConfig?,
        val share: ShareOptionConfig?,
        val openCdp: OpenCdpOptionConfig?,
        val upsell: UpsellOptionConfig?,
    ) : Parcelable {

        /** The id is the asset to play, or the channel when the item airs with no VOD. */
        @Parcelize
        data class PlayOptionConfig(
            val id: String,
            val text: String,
            val isPlayable: Boolean,
        ) : Parcelable

        @Parcelize
        data class ShareOptionConfig(
            val id: String,
            val title: String?,
            val type: ShareUrlBuilder.ShareAssetType,
        ) : Parcelable

        @Parcelize
        data class OpenCdpOptionConfig(
            val channelId: String?,
            val id: String,
            val isNews: Boolean,
        ) : Parcelable

        @Parcelize
        data class UpsellOptionConfig(
            val text: String,
            val buttonText: String,
            val alternateText: String,
            val alternateTextParam: String,
        ) : Parcelable
    }
}
