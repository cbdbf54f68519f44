package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.SeriesImpl
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContentImpl
import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode
import se.tv4.tv4play.gatewayapi.graphql.fragment.Series
import se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesWithPersonalizedContent
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification

/**
 * Maps the series fragment. A blank trailer becomes null, the news flag is true only for NEWS
 * classification, and upsell is null unless a tier id or name is set.
 */
fun Series.toSeriesImpl(): SeriesImpl =
    SeriesImpl(
        contentId,
        slug,
        title,
        synopsis.fragment.toSynopsis(),
        label?.fragment?.toLabel(),
        editorialInfo,
        genres,
        numberOfAvailableSeasons,
        images.fragment.toSeriesImages(),
        credits.fragment.toSeriesCredits(),
        parentalRating?.fragment?.toParentalRating(),
        trailers?.trailer?.takeIf { it.isNotBlank() },
        mediaClassification == MediaClassification.NEWS,
        cdpPageOverride?.pageId,
        upsell = toUpsell(
            upsell?.tierId,
            upsell?.tierName,
            upsell?.labelText
        ),
        isPollFeatureEnabled = isPollFeatureEnabled
    )

/**
 * Maps the nested series fragment the same way, plus an optional suggested episode. No page
 * override or upsell is passed here.
 */
fun SeriesWithPersonalizedContent.toSeriesWithPersonalizedContentImpl(): SeriesWithPersonalizedContentImpl =
    SeriesWithPersonalizedContentImpl(
        series.contentId,
        series.slug,
        series.title,
        series.synopsis.fragment.toSynopsis(),
        series.label?.fragment?.toLabel(),
        series.editorialInfo,
        suggestedEpisode?.fragment?.let {
            // Built only when the response has a suggested episode. The start-over flag is read
            // from its episode fragment.
            SuggestedEpisode(
                it.contentId,
                it.humanCallToAction,
                it.episode.fragment.toEpisode(),
                it.episode.isStartOverEnabled
            )
        },
        series.genres,
        series.numberOfAvailableSeasons,
        series.images.fragment.toSeriesImages(),
        series.credits.fragment.toSeriesCredits(),
        series.parentalRating?.fragment?.toParentalRating(),
        series.trailers?.trailer?.takeIf { it.isNotBlank() },
        series.mediaClassification == MediaClassification.NEWS,
        isPollFeatureEnabled = series.isPollFeatureEnabled
    )
