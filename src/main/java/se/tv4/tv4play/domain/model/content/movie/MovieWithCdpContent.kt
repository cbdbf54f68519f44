/*
 * Holds a movie with its content-detail-page content and adapts it to the Movie and favorite-asset
 * interfaces. Most interface properties are getters that forward to a constructor field, so a copy
 * with new field values yields new derived values. The two with-methods return modified copies and
 * leave this instance unchanged, so callers must keep the returned value.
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
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.program.FavoriteProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent

/**
 * Equality, hashCode and copy cover only these constructor values, not the derived getters below.
 */
data class MovieWithCdpContent(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val label: Label?,
    val editorialInfo: String?,
    override val synopsis: Synopsis,
    val playableFrom: DateTime?,
    val playableUntil: DateTime?,
    override val duration: Duration?,
    override val images: MovieImagesWithCdpContent,
    override val genres: List<*>,
    override val productionCountries: List<Country>,
    override val productionYear: String?,
    override val credits: MovieCredits,
    val isPollFeatureEnabled: Boolean,
    override val parentalRating: ParentalRating?,
    val content: ProgramAssetCdpContent,
    override val trailer: String?,
    val humanCallToAction: String?,
    val isNews: Boolean,
    val progressPercent: Int?,
    val progressTimeLeft: String?,
    override val isFavorite: Boolean?,
    override val upsell: Upsell?,
    val isStartOverEnabled: Boolean,
    val isOfflineDownloadAllowed: Boolean?,
    val isLiveContent: Boolean,
    val hasAccess: Boolean,
) : Movie, FavoriteProgramAssetWithCdpContent {

    /**
     * Takes the 16:9 main image from the image set as the single representative image.
     */
    override val image: ImageWithMeta
        get() = images.main16x9

    /**
     * Forwards the playable window, so a null start is passed through as a null availability
     * start.
     */
    override val availableFrom: DateTime?
        get() = playableFrom

    override val availableTo: DateTime?
        get() = playableUntil

    override val publishedAt: DateTime?
        get() = playableUntil

    /**
     * Fixed to MOVIE so favorites code can classify this asset without type checks.
     */
    override val favoriteType: FavoriteType
        get() = FavoriteType.MOVIE

    override val isFree: Boolean
        get() = hasAccess

    override val description: String?
        get() = editorialInfo

    override val isDownloadable: Boolean
        get() = isNews

    /**
     * Computed by the imported hasUpsellContent extension, which is called on the possibly null
     * upsell.
     */
    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()

    override val seasonId: String?
        get() = trailer

    override val isTimeRestricted: Boolean
        get() = isLiveContent

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    /**
     * Exposes the same content instance held in the constructor.
     */
    override val cdpContent: ProgramAssetCdpContent
        get() = content

    /**
     * Changes only isFavorite; every other field, including content, is shared with the original.
     */
    override fun withFavorite(favorite: Boolean): ProgramAssetWithCdpContent {
        return copy(isFavorite = favorite)
    }

    /**
     * Swaps the panel through replacePanel on the content and keeps all other fields.
     */
    override fun withClipsPanel(panel: ClipsPanel): ProgramAssetWithCdpContent {
        return copy(content = content.replacePanel(panel))
    }
}
