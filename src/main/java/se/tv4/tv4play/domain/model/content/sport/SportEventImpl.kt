/*
 * Maps a gateway sport event onto the SportEvent and playable-asset contract. Most derived members
 * read one stored field under another name, and a few return fixed values. Fields such as slug,
 * season, commentators and studio are only stored. The members that SportEvent declares come from
 * the constructor.
 */
package se.tv4.tv4play.domain.model.content.sport

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset

/** A sport event as the gateway describes it (league, round, arena and the like are free texts). */
data class SportEventImpl(
    override val id: String,
    val slug: String,
    override val title: String,
    override val synopsis: Synopsis,
    val genre: String?,
    override val league: String?,
    val season: String?,
    override val round: String?,
    val commentators: String?,
    val country: String?,
    override val arena: String?,
    val studio: String?,
    val inStudio: Boolean?,
    val productionYear: String?,
    val isLiveContent: Boolean,
    val playableFrom: DateTime?,
    val playableUntil: DateTime?,
    val liveEventEnd: DateTime?,
    override val images: SportEventImages,
    val trailer: String?,
    val hasAccess: Boolean,
    override val upsell: Upsell?,
    val isStartOverEnabled: Boolean,
    val editorialInfo: String?,
    val humanCallToAction: String?,
) : SportEvent, RecommendedAsset {
    /**
     * The sport is the gateway's genre text, so a missing genre gives a null sport.
     */
    override val sport: String?
        get() = genre
    /**
     * A null inStudio counts as false, so only an explicit true marks a studio broadcast.
     */
    override val isStudio: Boolean
        get() = inStudio == true
    /**
     * Cards use the 16:9 main image.
     */
    override val image: ImageWithMeta
        get() = images.main16x9
    override val availableFrom: DateTime?
        get() = playableFrom
    override val availableTo: DateTime?
        get() = playableUntil
    /**
     * No publish date is carried, so this is always null.
     */
    override val publishedAt: DateTime?
        get() = null
    /**
     * Live events count as time restricted, and every other event does not.
     */
    override val isTimeRestricted: Boolean
        get() = isLiveContent
    /**
     * Sport events are never reported as geo restricted or downloadable, and they carry no
     * parental rating.
     */
    override val isGeoRestricted: Boolean
        get() = false
    override val parentalRating: ParentalRating?
        get() = null
    override val isLive: Boolean
        get() = isLiveContent
    override val isDownloadable: Boolean
        get() = false
    /**
     * isFree mirrors hasAccess, so any event the viewer can access reports as free.
     */
    override val isFree: Boolean
        get() = hasAccess
}
