package se.tv4.tv4play.ui.common.widgets.labels

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.util.DateTimeUtils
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
        labelParams = if (showLabel) createClipLabelParams(clip) { provideNowUtc() as Calendar } else null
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
                movie.images.poster2x3.url

            else -> movie.images.main16x9.url
        },
    labelParams = if (showLabel) createMovieLabelParams(movie) { DateTimeUtils.gmtCalendar().apply { timeInMillis = provideNowUtc() } } else null
)

fun TV4BasicDescriptionCard.bindSeries(
    series: Series,
    showLabel: Boolean = true,
    isHighlighted: Boolean = false
) = update(
    imageUrl =
        when (imageRatio) {
            TV4BasicDescriptionCardRatio.HIGH ->
                series.images.poster2x3.url

            else -> series.images.main16x9.url
        },
    labelParams = if (showLabel) createSeriesLabelParams(series) else null
)

/**
 * The binds in the form the TV my list calls them, with the card as argument. The card has no TV4+
 * logo or encryption mark, so those two flags leave it unchanged; the time supplier gives the
 * current time as a Calendar.
 */
@JvmName("bindSeriesOnCard")
fun bindSeries(cardView: TV4BasicDescriptionCard, series: Series, showTv4PlusLogo: Boolean, isEncrypted: Boolean) =
    cardView.bindSeries(series)

@JvmName("bindMovieOnCard")
fun bindMovie(
    cardView: TV4BasicDescriptionCard,
    movie: Movie,
    showTv4PlusLogo: Boolean,
    isEncrypted: Boolean,
    timeStampSupplier: () -> Any?,
) = cardView.bindMovie(movie) { (timeStampSupplier() as Calendar).timeInMillis }

/**
 * bindMovie as the content page cells call it, with a clock giving a Calendar. The eye and strict
 * label flags have no counterpart on this card; the label is shown.
 */
@JvmName("bindMovieWithClock")
fun TV4BasicDescriptionCard.bindMovie(
    asset: Movie,
    hideEye: Boolean,
    strictPlaybackLabel: Boolean,
    timeStampSupplier: () -> Calendar
) = bindMovie(asset, provideNowUtc = { timeStampSupplier().timeInMillis })
