/*
 * Builds the domain MovieImpl from a GraphQL Movie fragment. Ratings, dates, duration, credits,
 * label, synopsis and upsell are delegated to sibling mapper extensions. Image slots are converted
 * one by one, and only the main 16x9 image keeps its blur hash and colour meta. Production
 * countries become pairs of code and name.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.movie.MovieImages
import se.tv4.tv4play.domain.model.content.movie.MovieImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification

fun Movie.toMovieImpl(): MovieImpl {
    val dto = this
    val rating = dto.parentalRating?.parentalRating?.toParentalRating()
    val playableFromDate = dto.playableFrom?.dateTime?.toDateTime()
    val playableUntilDate = dto.playableUntil?.dateTime?.toDateTime()
    val duration = dto.duration.duration.toDuration()
    val credits = dto.credits.movieCredits.toMovieCredits()
    val movieImages = dto.images.movieImages
    // MovieImages takes its arguments by position, so this order must match its constructor. Brand
    // logo and logo are the only optional slots and stay null when absent.
    val images = MovieImages(
        movieImages.cover2x3.image.toImageImpl(),
        movieImages.poster2x3.image.toImageImpl(),
        movieImages.main16x9.imageWithMeta.toImageWithMeta(),
        movieImages.main16x9Annotated.image.toImageImpl(),
        movieImages.brandLogo?.image?.toImageImpl(),
        movieImages.logo?.image?.toImageImpl(),
    )
    val movieProductionCountries = dto.productionCountries.map {
        Country(code = it.country.countryCode, name = it.country.name)
    }
    // A null, empty or whitespace-only mp4 trailer becomes null, so the domain model sees either a
    // non-blank URL or null.
    val trailer = dto.trailers?.mp4.takeUnless { it.isNullOrBlank() }
    // isNews is true only for the NEWS classification, and any other or null classification gives
    // false.
    val isNews = dto.mediaClassification == MediaClassification.NEWS
    val upsell = createUpsell(
        tierId = dto.upsell?.tierId,
        tierName = dto.upsell?.tierName,
        labelText = dto.upsell?.labelText,
    )

    return MovieImpl(
        id = dto.id,
        slug = dto.slug,
        title = dto.title,
        label = dto.label?.label?.toLabel(),
        editorialInfo = dto.editorialInfoText,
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
        isOfflineDownloadAllowed = dto.offlineDownloadAllowed,
        isLiveContent = dto.isLiveContent,
        hasAccess = dto.access.hasAccess,
    )
}
