/*
 * Turns a domain ProgramAsset into the recommendation shown on the player end screen, choosing one
 * of three variants by the asset's runtime type. Each variant copies the shared title, image,
 * synopsis, trailer and parental-rating fields and adds its own type-specific ones. Any other
 * asset type returns null, and so does a series without a suggested episode id.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

/**
 * For a series, assetId holds the suggested episode's id and primaryAssetId holds the series id. A
 * missing logo becomes an empty string rather than null. Genres keeps only the elements that are
 * String instances.
 */
fun ProgramAsset.toRecommendedProgramAsset(): RecommendedProgramAsset? = when (val dto = this) {
    is Movie -> RecommendedProgramAsset.RecommendedMovie(
        assetId = dto.id,
        title = dto.title,
        background16x9ImageUrl = dto.images.main16x9.url,
        background2x3ImageUrl = dto.images.poster2x3.url,
        logoImageUrl = dto.images.logo?.url.orEmpty(),
        description = dto.synopsis.text,
        trailerUrl = dto.trailer,
        parentalRating = dto.parentalRating,
        genres = dto.genres.filterIsInstance<String>(),
        productionCountries = dto.productionCountries.map { it.name },
        productionYear = dto.productionYear,
    )

    is SeriesWithPersonalizedContent -> dto.suggestedEpisode?.id?.let { episodeId ->
        RecommendedProgramAsset.RecommendedSeries(
            assetId = episodeId,
            title = dto.title,
            background16x9ImageUrl = dto.images.main16x9.url,
            background2x3ImageUrl = dto.images.poster2x3.url,
            logoImageUrl = dto.images.logo?.url.orEmpty(),
            description = dto.synopsis.text,
            trailerUrl = dto.trailer,
            parentalRating = dto.parentalRating,
            primaryAssetId = dto.id,
            numberOfAvailableSeasons = dto.numberOfSeasons,
        )
    }

    is SportEventImpl -> RecommendedProgramAsset.RecommendedSportEvent(
        assetId = dto.id,
        title = dto.title,
        background16x9ImageUrl = dto.images.main16x9.url,
        background2x3ImageUrl = dto.images.poster2x3.url,
        logoImageUrl = dto.images.logo?.url.orEmpty(),
        description = dto.synopsis.text,
        trailerUrl = dto.trailer,
        parentalRating = dto.parentalRating,
        league = dto.league,
        round = dto.round,
        arena = dto.arena,
    )

    else -> null
}
