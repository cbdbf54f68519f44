/*
 * Immutable episode model that adapts season, series and playback fields to the PlayableAsset
 * contract. Most interface members are getters over constructor fields, so they always reflect the
 * current values. The image property is instead stored once when the object is built. Because
 * copy() runs the constructor again, that stored value and displayTitle are rebuilt from whatever
 * fields the copy receives.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

/**
 * Data class equality, hashing and copy use only these constructor fields; the members declared in
 * the body do not take part in equals or hashCode.
 */
data class Episode(
    override val id: String,
    val slug: String,
    override val title: String,
    val extendedTitle: String,
    val synopsis: Synopsis,
    val seasonId: String,
    val seasonTitle: String,
    val seriesId: String?,
    val seriesTitle: String?,
    val seriesGenres: List<String>?,
    val seriesParentalRating: ParentalRating?,
    val seriesLogo: Image?,
    val seriesImage16x9: Image?,
    val seriesNumberOfSeasons: Int?,
    val episodeNumber: Int?,
    val playableFrom: DateTime?,
    val playableUntil: DateTime?,
    val liveEventEnd: DateTime?,
    val image16x9: ImageWithMeta,
    val progressPercent: Int?,
    val progressTimeLeft: String?,
    val isPollFeatureEnabled: Boolean,
    val isLiveContent: Boolean,
    val hasAccess: Boolean,
    val duration: Duration?,
    override val parentalRating: ParentalRating?,
    val isNews: Boolean,
    val upsell: Upsell?,
    val isOfflineDownloadAllowed: Boolean?,
) : PlayableAsset {
    /**
     * The availability window maps directly onto the playable dates, so a null playableFrom or
     * playableUntil reaches callers as a null bound.
     */
    override val availableFrom: DateTime?
        get() = playableFrom

    override val availableTo: DateTime?
        get() = playableUntil

    override val isTimeRestricted: Boolean
        get() = isLiveContent

    override val isFree: Boolean
        get() = hasAccess

    override val isDownloadable: Boolean
        get() = isNews

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()

    // falls back to the synopsis text when the short text is missing
    val displayTitle: String = synopsis.brief ?: synopsis.text

    /**
     * Set once from image16x9; since that field is a val, the two always refer to the same value.
     */
    override val image: ImageWithMeta = image16x9

    override val publishedAt: DateTime
        get() = throw NullPointerException()
}
