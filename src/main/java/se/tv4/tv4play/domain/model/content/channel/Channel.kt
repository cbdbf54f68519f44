package se.tv4.tv4play.domain.model.content.channel

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import java.util.Calendar

data class Channel(
    override val id: String,
    override val title: String,
    val description: String?,
    val tagline: String?,
    val type: ChannelType,
    val hasAccess: Boolean,
    val logo: ImageImpl?,
    val banner: ImageWithMeta,
    val epgItems: List<EpgItem>,
    val upsell: Upsell?,
) : PlayableAsset {
    /** A channel plays live, with its 16:9 banner as image and no availability window. */
    override val image: ImageWithMeta
        get() = banner
    override val availableFrom: DateTime? get() = null
    override val availableTo: DateTime? get() = null
    override val publishedAt: DateTime? get() = null
    override val isTimeRestricted: Boolean get() = false
    override val isGeoRestricted: Boolean get() = false
    override val parentalRating: ParentalRating? get() = null
    override val isLive: Boolean get() = true
    override val isDownloadable: Boolean get() = false
    override val isFree: Boolean get() = hasAccess

    /** A channel broadcasts around the clock, so it is live at any time. */
    override fun isAvailableAt(provideUtcNow: () -> Calendar): Boolean = true

    /** The EPG item airing at [time], or null when none covers it. */
    fun getEpgItemAt(time: Calendar): EpgItem? = epgItems.firstOrNull { it.isOnAir(time) }
}
