/*
 * Maps a GraphQL Episode fragment into the domain Episode. It unwraps the nested fragment wrappers
 * and converts ratings, dates, images, duration and upsell through sibling mapper extensions.
 * Series-level fields come from the optional embedded series, so without one they become null,
 * except the season title, which becomes empty.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import kotlin.math.roundToInt

fun se.tv4.tv4play.gatewayapi.graphql.fragment.Episode.toEpisode(): Episode {
    val dto = this
    val parentalRating = dto.parentalRating?.parentalRating?.toParentalRating()

    val series = dto.series
    val seriesParentalRating =
        series?.parentalRating?.parentalRating?.toParentalRating()

    // The season title comes from the first season link whose seasonId equals the episode's. A
    // missing series, no matching link or a null title all give an empty string.
    val seasonTitle = series?.allSeasonLinks?.find { it.seasonLink.seasonId == dto.seasonId }
        ?.seasonLink?.title.orEmpty()
    val playableFrom = dto.playableFrom?.dateTime?.toDateTime()
    val playableUntil = dto.playableUntil?.dateTime?.toDateTime()
    val liveEventEnd = dto.liveEventEnd?.dateTime?.toDateTime()
    val image16x9 = dto.images.main16x9.imageWithMeta.toImageWithMeta()
    val duration = dto.duration.duration.toDuration()
    // The progress percent is rounded to the nearest Int, with ties going up, so 42.5 gives 43. It
    // stays null when the fragment has no progress.
    val progressPercent = dto.progress?.percent?.roundToInt()
    val isNews = dto.mediaClassification == MediaClassification.NEWS
    // Each upsell field is read separately through the nullable upsell, so every argument is null
    // when the fragment carries no upsell.
    val upsell = createUpsell(
        tierId = dto.upsell?.tierId,
        tierName = dto.upsell?.tierName,
        labelText = dto.upsell?.labelText,
    )

    val logo = series?.images?.logo?.image?.toImageImpl()
    val background16x9 = series?.images?.main16x9?.image?.toImageImpl()

    // seriesNumberOfSeasons is the count of all season links. It is null rather than zero when the
    // series or its links are absent.
    return Episode(
        id = dto.id,
        slug = dto.slug,
        title = dto.title,
        extendedTitle = dto.extendedTitle,
        synopsis = dto.synopsis.synopsis.toSynopsis(),
        seasonId = dto.seasonId,
        seasonTitle = seasonTitle,
        seriesId = series?.id,
        seriesTitle = series?.title,
        seriesGenres = series?.genres,
        seriesParentalRating = seriesParentalRating,
        seriesLogo = logo,
        seriesImage16x9 = background16x9,
        seriesNumberOfSeasons = series?.allSeasonLinks?.size,
        episodeNumber = dto.episodeNumber,
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = liveEventEnd,
        image16x9 = image16x9,
        progressPercent = progressPercent,
        progressTimeLeft = dto.progress?.timeLeft,
        isPollFeatureEnabled = dto.isPollFeatureEnabled,
        isLiveContent = dto.isLiveContent,
        hasAccess = dto.access.hasAccess,
        duration = duration,
        parentalRating = parentalRating,
        isNews = isNews,
        upsell = upsell,
        isOfflineDownloadAllowed = dto.offlineDownloadAllowed,
    )
}
