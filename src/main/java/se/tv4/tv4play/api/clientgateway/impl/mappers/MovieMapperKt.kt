package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.movie.MovieImages
import se.tv4.tv4play.domain.model.content.movie.MovieImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification

fun toMovieImpl(dto: Movie): MovieImpl {
    // The rating and both playable dates are null when the source field is absent.
    val rating = dto.parentalRating?.parentalRating?.let { toParentalRating(it) }
    val playableFromDate = dto.playableFrom?.dateTime?.let { toDateTime(it) }
    val playableUntilDate = dto.playableUntil?.dateTime?.let { toDateTime(it) }
    val duration = dto.duration.duration.toDuration()
    val credits = toMovieCredits(dto.credits.movieCredits)
    val movieImages = dto.images.images
    // The arguments are positional, so their order must match the MovieImages constructor. The
    // brand logo and logo are the only optional images and are null when absent.
    val images = MovieImages(
        toImageImpl(movieImages.cover2x3.image),
        toImageImpl(movieImages.poster2x3.image),
        toImageWithMeta(movieImages.main16x9.imageWithMeta),
        toImageImpl(movieImages.cover16x9.image),
        movieImages.brandLogo?.image?.let { toImageImpl(it) },
        movieImages.logo?.image?.let { toImageImpl(it) },
    )
    val movieProductionCountries = dto.productionCountries.map {
        Country(code = it.country.code, name = it.country.name)
    }
    // A null, empty or whitespace-only trailer url becomes null, so callers only need a null
    // check.
    val trailer = dto.trailers?.url.takeUnless { it.isNullOrBlank() }
    val isNews = dto.mediaClassification == MediaClassification.NEWS
    // Each upsell field is null when dto.upsell is null. createUpsell decides how to handle that.
    val upsell = createUpsell(
        tierId = dto.upsell?.tierId,
        tierName = dto.upsell?.tierName,
        labelText = dto.upsell?.labelText,
    )

    return MovieImpl(
        id = dto.id,
        slug = dto.slug,
        title = dto.title,
        label = dto.label?.label?.let { toLabel(it) },
        editorialInfo = dto.editorialInfo,
        synopsis = dto.synopsis.synopsis.toSynopsis(),
        playableFrom = playableFromDate,
        playableUntil = playableUntilDate,
        duration = duration,
        images = images,
        genres = dto.genres,
        productionCountries = movieProductionCountries,
        productionYear = dto.productionYear,
        credits = credits,
        parentalRating = rating,
        trailer = trailer,
        humanCallToAction = dto.humanCallToAction,
        isNews = isNews,
        upsell = upsell,
        isPollFeatureEnabled = dto.isPollFeatureEnabled,
        hasAccess = dto.hasAccess,
        isOfflineDownloadAllowed = dto.isOfflineDownloadAllowed,
        isGeoRestricted = dto.geoRestriction.isGeoRestricted,
    )
}
