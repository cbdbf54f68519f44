package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.gatewayapi.graphql.EndScreenRecommendationsQuery

/**
 * Items matching no branch are dropped, so the result can be shorter than the input. The order of
 * the input is kept.
 */
fun EndScreenRecommendationsQuery.Recommendations.mapRecommendations(): List<RecommendedAsset> =
    items.mapNotNull { item ->
        // The first present fragment wins, checked as movie, then series, then sport event.
        item.onEndScreenRecommendedMovie?.movie?.movie?.toMovieImpl()
            ?: item.onEndScreenRecommendedSeries?.series?.seriesWithPersonalizedContent?.toSeriesWithPersonalizedContentImpl()
            ?: item.onEndScreenRecommendedSportEvent?.sportEvent?.sportEvent?.toSportEventImpl()
    }
