package se.tv4.tv4play.domain.model.content.channel

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Upsell
import java.util.Calendar

data class Channel(
    override val id: String,
    val title: String,
    val description: String?,
    val tagline: String?,
    val type: ChannelType,
    val hasAccess: Boolean,
    val logo: ImageImpl?,
    val banner: ImageWithMeta,
    val epgItems: List<EpgItem>,
    val upsell: Upsell?,
) : Asset {
    val channelId: String
        get() = id

    val logoUrl: String?
        get() = logo?.url

    /** The EPG item airing at [time], or null when none covers it. */
    fun getEpgItemAt(time: Calendar): EpgItem? = epgItems.firstOrNull { it.isOnAir(time) }
}
