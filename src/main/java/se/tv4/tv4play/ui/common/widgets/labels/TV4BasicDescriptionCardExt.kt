package se.tv4.tv4play.ui.common.widgets.labels

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue

fun TV4BasicDescriptionCard.bindClip(
    clip: Clip,
    showLabel: Boolean,
    provideNowUtc: DeferredValue
) {
    // A clip card is always switched to REGULAR, so that ratio carries over to a later bindMovie
    // or bindSeries on the same card.
    imageRatio = TV4BasicDescriptionCardRatio.REGULAR
    update(
        imageUrl = clip.image16x9.url,
        labelParams = if (showLabel) clip.createClipLabelParams(provideNowUtc) else null
    )
}

fun TV4BasicDescriptionCard.bindMovie(
    movie: Movie,
    isHighlighted: Boolean = false,
    showLabel: Boolean = true,
    provideNowUtc: () -> Long
) = update(
    imageUrl =
        when (imageRatio) {
            // The image follows the card's current imageRatio, so set the ratio before binding.
            TV4BasicDescriptionCardRatio.HIGH ->
                movie.images.high.url

            else -> movie.images.regular.url
        },
    highlight = isHighlighted,
    labelParams = if (showLabel) movie.createMovieLabelParams(provideNowUtc) else null,
    minimizeLogo = !(movie.label?.isPlusLabel == true)
)

fun TV4BasicDescriptionCard.bindSeries(
    series: Series,
    showLabel: Boolean = true,
    isHighlighted: Boolean = false
) = update(
    imageUrl =
        when (imageRatio) {
            TV4BasicDescriptionCardRatio.HIGH ->
                series.images.high.url

            else -> series.images.regular.url
        },
    highlight = isHighlighted,
    labelParams = if (showLabel) series.createSeriesLabelParams() else null,
    minimizeLogo = !(series.label?.isPlusLabel == true)
)
