package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.EndScreenRecommendationsQuery
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

/**
 * Only Movie, SeriesWithPersonalizedContent and SportEvent map to a recommendation; any other
 * ProgramAsset gives null. A missing logo becomes an empty string, never null.
 */
fun toRecommendedProgramAsset(dto: ProgramAsset): RecommendedProgramAsset? = when (dto) {
    is Movie -> RecommendedProgramAsset.RecommendedMovie(
        id = dto.id,
        title = dto.title,
        background16x9ImageUrl = dto.images.main16x9.url,
        background2x3ImageUrl = dto.images.poster2x3.url,
        logoImageUrl = dto.images.logo?.url.orEmpty(),
        synopsis = dto.synopsis.text,
        seasonId = dto.seasonId,
        parentalRating = dto.parentalRating,
        genres = dto.genres,
        productionCountries = dto.productionCountries.map { it.name },
        productionYear = dto.productionYear,
    )

    is SeriesWithPersonalizedContent -> dto.suggestedEpisode?.id?.let { episodeId ->
        RecommendedProgramAsset.RecommendedSeries(
            id = episodeId,
            title = dto.title,
            background16x9ImageUrl = dto.images.main16x9.url,
            background2x3ImageUrl = dto.images.poster2x3.url,
            logoImageUrl = dto.images.logo?.url.orEmpty(),
            synopsis = dto.synopsis.text,
            seasonId = dto.seasonId,
            parentalRating = dto.parentalRating,
            seriesId = dto.id,
            numberOfSeasons = dto.numberOfSeasons,
        )
    }

    is SportEvent -> RecommendedProgramAsset.RecommendedSportEvent(
        id = dto.id,
        title = dto.title,
        background16x9ImageUrl = dto.images.main16x9.url,
        background2x3ImageUrl = dto.images.poster2x3.url,
        logoImageUrl = dto.images.logo?.url.orEmpty(),
        synopsis = dto.synopsis.text,
        seasonId = dto.seasonId,
        parentalRating = dto.parentalRating,
        league = dto.league,
        round = dto.round,
        arena = dto.arena,
    )

    else -> null
}

/**
 * Null items and items matching no branch are dropped, so the result can be shorter than the
 * input. The order of the input is kept.
 */
fun mapRecommendations(dto: List<EndScreenRecommendationsQuery.Item?>): List<ProgramAsset> =
    dto.mapNotNull { item ->
        item?.let {
            // The first present fragment wins, checked as movie, then series, then sport event.
            when {
                item.movie?.movie?.fragment != null -> {
                    toMovieImpl(item.movie.movie.fragment)
                }
                item.series?.series?.fragment != null -> {
                    item.series.series.fragment.toSeriesWithPersonalizedContentImpl()
                }
                item.sportEvent?.sportEvent != null -> {
                    item.sportEvent.sportEvent.fragment.toSportEventImpl()
                }
                else -> null
            }
        }
    }
