/*
 * Implements Movie as an immutable data class that receives every value through its constructor
 * and derives the remaining interface properties in getters. Private fields such as editorialInfo,
 * playableFrom and playableUntil are exposed only through getters like description, availableFrom
 * and availableTo. The getters read immutable fields on each access, so an instance made by copy()
 * stays consistent. Private fields still count in equals and hashCode.
 */
package se.tv4.tv4play.domain.model.content.movie

import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

data class MovieImpl(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val label: Label?,
    private val editorialInfo: String?,
    override val synopsis: Synopsis,
    private val playableFrom: DateTime?,
    private val playableUntil: DateTime?,
    override val duration: Duration?,
    override val images: MovieImages,
    override val genres: List<String>,
    override val productionCountries: List<Country>,
    override val productionYear: String?,
    override val credits: MovieCredits,
    override val parentalRating: ParentalRating?,
    override val trailer: String?,
    private val humanCallToAction: String?,
    private val isNews: Boolean,
    override val upsell: Upsell?,
    private val isPollFeatureEnabled: Boolean,
    private val isOfflineDownloadAllowed: Boolean?,
    private val isLiveContent: Boolean,
    private val hasAccess: Boolean
) : Movie {
    /**
     * Reuses the 16:9 main image, with its metadata, as the single representative image.
     */
    override val image: ImageWithMeta
        get() = images.main16x9
    override val availableFrom: DateTime?
        get() = playableFrom
    override val availableTo: DateTime?
        get() = playableUntil
    /**
     * Always null for this type, whatever the constructor receives.
     */
    override val publishedAt: DateTime?
        get() = null
    override val isTimeRestricted: Boolean
        get() = isLiveContent
    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled
    /**
     * Fixed to MOVIE for every instance.
     */
    override val favoriteType: FavoriteType
        get() = FavoriteType.MOVIE
    /**
     * Calls hasUpsellContent on the nullable upsell without a safe call, so that extension must
     * accept a null receiver.
     */
    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()
    override val isFree: Boolean
        get() = hasAccess
    override val isDownloadable: Boolean
        get() = isNews

    override val description: String?
        get() = editorialInfo

    override val seasonId: String?
        get() = trailer
}
