/*
 * Models a series with an optional suggested episode but without CDP content or favorite state,
 * and maps interface properties onto its own constructor fields through getters. cdpOverridePageId
 * and upsell default to null, so callers may leave them out. isPollFeatureEnabled has no default
 * and comes after them, so it must be passed by name whenever those two are skipped.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

data class SeriesWithPersonalizedContentImpl
constructor(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val synopsis: Synopsis,
    override val label: Label?,
    val editorialInfo: String?,
    override val suggestedEpisode: SuggestedEpisode?,
    override val genres: List<String>,
    val numberOfAvailableSeasons: Int,
    override val images: SeriesImages,
    override val credits: SeriesCredits,
    override val parentalRating: ParentalRating?,
    override val trailer: String?,
    val isNews: Boolean,
    val cdpOverridePageId: String? = null,
    override val upsell: Upsell? = null,
    val isPollFeatureEnabled: Boolean,
) : SeriesWithPersonalizedContent {
    override val numberOfSeasons: Int
        get() = numberOfAvailableSeasons

    override val seasonId: String?
        get() = trailer

    override val isDownloadable: Boolean
        get() = isNews

    override val subtitle: String?
        get() = cdpOverridePageId

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    override val description: String?
        get() = editorialInfo

    // Recomputed on each read from upsell. With the default null upsell, the result depends on how
    // hasUpsellContent handles a null receiver.
    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()

                // Constant SERIES, the same value SeriesWithCdpContent returns.
                override val favoriteType: FavoriteType
            get() = FavoriteType.SERIES
        }
