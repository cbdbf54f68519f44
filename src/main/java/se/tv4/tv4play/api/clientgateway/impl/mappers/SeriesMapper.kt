/*
 * Turns GraphQL series fragments into domain series models. Nested parts such as synopsis, label,
 * images, credits and parental rating are handed to sibling mappers, and the upsell goes to
 * toUpsell. Both functions apply the same field rules: a blank trailer becomes null, and the news
 * flag is true only for the NEWS classification.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.SeriesImpl
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContentImpl
import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode
import se.tv4.tv4play.gatewayapi.graphql.fragment.Series
import se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesWithPersonalizedContent
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification

/**
 * Most arguments are positional, so their order must follow the SeriesImpl constructor. An upsell
 * is built only when the tier id or tier name is non-empty; otherwise it stays null.
 */
fun Series.toSeriesImpl(): SeriesImpl =
    SeriesImpl(
        id,
        slug,
        title,
        synopsis.synopsis.toSynopsis(),
        label?.label?.toLabel(),
        editorialInfoText,
        genres,
        numberOfAvailableSeasons,
        images.seriesImages.toSeriesImages(),
        credits.seriesCredits.toSeriesCredits(),
        parentalRating?.parentalRating?.toParentalRating(),
        trailers?.mp4?.takeIf { it.isNotBlank() },
        mediaClassification == MediaClassification.NEWS,
        cdpPageOverride?.id,
        upsell = toUpsell(
            upsell?.tierId,
            upsell?.tierName,
            upsell?.labelText
        ),
        isPollFeatureEnabled = isPollFeatureEnabled
    )

/**
 * Series fields are read from the nested series fragment. The suggested episode is passed
 * positionally between editorialInfoText and genres.
 */
fun SeriesWithPersonalizedContent.toSeriesWithPersonalizedContentImpl(): SeriesWithPersonalizedContentImpl =
    SeriesWithPersonalizedContentImpl(
        series.id,
        series.slug,
        series.title,
        series.synopsis.synopsis.toSynopsis(),
        series.label?.label?.toLabel(),
        series.editorialInfoText,
        suggestedEpisode?.suggestedEpisode?.let {
            // This is null when either the suggested episode or its inner fragment is missing. The
            // start-over flag comes from the episode wrapper, not from the inner episode fragment.
            SuggestedEpisode(
                it.id,
                it.humanCallToAction,
                it.episode.episode.toEpisode(),
                it.episode.isStartOverEnabled
            )
        },
        series.genres,
        series.numberOfAvailableSeasons,
        series.images.seriesImages.toSeriesImages(),
        series.credits.seriesCredits.toSeriesCredits(),
        series.parentalRating?.parentalRating?.toParentalRating(),
        series.trailers?.mp4?.takeIf { it.isNotBlank() },
        series.mediaClassification == MediaClassification.NEWS,
        isPollFeatureEnabled = series.isPollFeatureEnabled
    )
