/*
 * Maps a continue-watching item to the domain item. It takes both its image and its asset from
 * whichever of the movie, episode or sport event inline fragments is non-null.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import kotlin.math.roundToInt
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.gatewayapi.graphql.fragment.ContinueWatchingItem

fun ContinueWatchingItem.toContinueWatchingItem(): ContinueWatchingContent.ContinueWatchingItem {
    val dto = this
    val media = dto.media
    val movieItem = media.onContinueWatchingMovieItem
    val sportEventItem = media.onContinueWatchingSportEventItem
    val episodeItem = media.onContinueWatchingEpisodeItem

    // A missing episode series gives a null image, and an item matching no fragment also gives
    // null. A missing asset, by contrast, throws.
    val image: Image? =
        when {
            movieItem != null -> movieItem.movie.movie.images.movieImages.main16x9Annotated.image.toImageImpl()
            episodeItem != null ->
                episodeItem.episode.continueWatchingEpisode.series
                    ?.images
                    ?.main16x9Annotated
                    ?.image
                    ?.toImageImpl()
            sportEventItem != null -> sportEventItem.sportEvent.sportEvent.images.main16x9.imageWithMeta.toImageWithMeta()
            else -> null
        }

    // Uses the same movie, episode, sport event order as the image selection, so both come from
    // the same fragment. With none present this throws IllegalArgumentException instead of
    // returning an item.
    val asset: PlayableAsset =
        when {
            movieItem != null -> movieItem.movie.movie.toMovieImpl()
            episodeItem != null -> episodeItem.episode.continueWatchingEpisode.episode.toEpisode()
            sportEventItem != null -> sportEventItem.sportEvent.sportEvent.toSportEventImpl()
            else -> throw IllegalArgumentException("Invalid PlayableAsset class")
        }

    // The percent is rounded to the nearest Int by roundToInt, so 42.5 becomes 43. A NaN percent
    // throws, while timeLeft is passed unchanged.
    val progress = dto.progress
    return ContinueWatchingContent.ContinueWatchingItem(
        dto.continueWatchingEntryId,
        dto.labelText,
        image,
        asset,
        progress.percent.roundToInt(),
        progress.timeLeft,
    )
}
