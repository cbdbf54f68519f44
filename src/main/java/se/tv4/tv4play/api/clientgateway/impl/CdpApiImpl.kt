/*
 * Turns GraphQL gateway responses into domain models for a content detail page (a movie, series or
 * sport event), for one season's paged episodes and for a single episode. Each method runs one
 * Apollo query and converts any ApolloException into a RemoteApiException. It unwraps the data and
 * maps the generated DTO fragments through the shared mapper extensions. When the expected object
 * is missing from the response, the method builds a RemoteApiException, logs it with logError and
 * throws it, so callers either get a complete model or an exception.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException
import kotlin.math.roundToInt
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.createUpsell
import se.tv4.tv4play.api.clientgateway.impl.mappers.toDateTime
import se.tv4.tv4play.api.clientgateway.impl.mappers.toDuration
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisode
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageWithMeta
import se.tv4.tv4play.api.clientgateway.impl.mappers.toLabel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMovieCredits
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagination
import se.tv4.tv4play.api.clientgateway.impl.mappers.toParentalRating
import se.tv4.tv4play.api.clientgateway.impl.mappers.toProgramAssetCdpContent
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSeriesCredits
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSynopsis
import se.tv4.tv4play.api.clientgateway.impl.mappers.toUpcomingEpisode
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.movie.MovieImagesWithCdpContent
import se.tv4.tv4play.domain.model.content.movie.MovieWithCdpContent
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.SeasonContent
import se.tv4.tv4play.domain.model.content.series.SeasonImpl
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.SeriesImagesWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode
import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent
import se.tv4.tv4play.gatewayapi.graphql.CdpProgramQuery
import se.tv4.tv4play.gatewayapi.graphql.EpisodeQuery
import se.tv4.tv4play.gatewayapi.graphql.SeasonQuery
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.type.SortOrder as GraphSortOrder

/**
 * Holds no state besides the injected ApolloClient, so all calls are independent and may run
 * concurrently.
 */
internal class CdpApiImpl(
    private val apolloClient: ApolloClient,
) : CdpApi {

    /**
     * Returns whichever of the movie, series or sport event branches matches the media union
     * first; each branch leaves the whole function through a non-local return from inside its let
     * block.
     */
    override suspend fun fetchCdpProgram(
        assetId: String,
        withPanels: Boolean,
    ): ProgramAssetWithCdpContent {
        // Only ApolloException is caught here; other exceptions thrown by execute propagate
        // unchanged.
        val response =
            try {
                // panelItemLimit is 0 when withPanels is false, so no panel items are requested;
                // otherwise it is PROGRAM_ITEMS_SIZE (20).
                apolloClient.query(
                    CdpProgramQuery(
                        programAssetId = assetId,
                        panelLimit = PROGRAM_ITEMS_SIZE,
                        panelItemLimit = if (withPanels) PROGRAM_ITEMS_SIZE else 0,
                    ),
                ).execute()
            } catch (e: ApolloException) {
                // Network and parse failures reach callers as RemoteApiException, the same type
                // thrown below for empty data.
                throw e.toRemoteApiException()
            }

        // A null media, or a media whose type matches none of the three branches, falls through to
        // the exception after this block.
        response.unwrapData().media?.let {
            // Movie branch: metadata comes from the movie fragment, while per-user and page data
            // (progress, favorite, panels, recommendations, start-over, offline download) comes
            // from movieDto.
            it.onMovie?.movieWithCdpContent?.let { movieDto ->
                movieDto.movie.let { fragment ->
                    val movieImages = fragment.images.movieImages
                    // CDP images take priority for logo and brandLogo, with the plain movie images
                    // as fallback; if cdpImages.logo is null but movieImages.logo exists, the
                    // movie logo is used, and if both are null the field is null. A blank trailer
                    // string such as "" or "  " becomes null through takeIf. A progress percent of
                    // 42.5 rounds to 43.
                    val cdpImages = movieDto.images.movieCdpImages
                    return MovieWithCdpContent(
                        id = fragment.id,
                        slug = fragment.slug,
                        title = fragment.title,
                        label = fragment.label?.label?.toLabel(),
                        editorialInfo = fragment.editorialInfoText,
                        synopsis = fragment.synopsis.synopsis.toSynopsis(),
                        playableFrom = fragment.playableFrom?.dateTime?.toDateTime(),
                        playableUntil = fragment.playableUntil?.dateTime?.toDateTime(),
                        duration = fragment.duration.duration.toDuration(),
                        images =
                            MovieImagesWithCdpContent(
                                image2x3 = cdpImages.poster2x3.imageWithMeta.toImageWithMeta(),
                                poster2x3 = movieImages.poster2x3.image.toImageImpl(),
                                image2x3Annotated = movieImages.cover2x3.image.toImageImpl(),
                                logo = (cdpImages.logo?.image ?: movieImages.logo?.image)?.toImageImpl(),
                                main16x9 = movieImages.main16x9.imageWithMeta.toImageWithMeta(),
                                main16x9Annotated = movieImages.main16x9Annotated.image.toImageImpl(),
                                brandLogo = (cdpImages.brandLogo?.image ?: movieImages.brandLogo?.image)?.toImageImpl(),
                            ),
                        genres = fragment.genres,
                        productionCountries =
                            fragment.productionCountries.map {
                                // Each production country entry is flattened into a Country
                                // holding its code and name; an empty list maps to an empty list.
                                Country(
                                    code = it.country.countryCode,
                                    name = it.country.name,
                                )
                            },
                        productionYear = fragment.productionYear,
                        credits = fragment.credits.movieCredits.toMovieCredits(),
                        isPollFeatureEnabled = fragment.isPollFeatureEnabled,
                        parentalRating = fragment.parentalRating?.parentalRating?.toParentalRating(),
                        content =
                            movieDto.recommendations.mediaRecommendationsResult.toProgramAssetCdpContent(
                                movieDto.hasPanels,
                                movieDto.panels.cdpPanels,
                            ),
                        trailer = fragment.trailers?.mp4?.takeIf { it.isNotBlank() },
                        humanCallToAction = fragment.humanCallToAction,
                        isNews = fragment.mediaClassification == MediaClassification.NEWS,
                        progressPercent = movieDto.progress?.percent?.let { it.roundToInt() },
                        progressTimeLeft = movieDto.progress?.timeLeft,
                        isFavorite = movieDto.isFavorite,
                        upsell =
                            createUpsell(
                                tierName = fragment.upsell?.tierName,
                                tierId = fragment.upsell?.tierId,
                                labelText = fragment.upsell?.labelText,
                            ),
                        isStartOverEnabled = movieDto.isStartOverEnabled,
                        isOfflineDownloadAllowed = movieDto.offlineDownloadAllowed,
                        isLiveContent = fragment.isLiveContent,
                        hasAccess = fragment.access.hasAccess,
                    )
                }
            }

            // Series branch: metadata comes from the series fragment nested in
            // seriesWithPersonalizedContent, which also carries the optional suggested episode.
            // Unlike the movie branch, upsell is read from seriesDto rather than from the
            // fragment, and the series has no progress fields.
            it.onSeries?.seriesWithCdpContent?.let { seriesDto ->
                seriesDto.seriesWithPersonalizedContent.series.let { fragment ->
                    val seriesImages = fragment.images.seriesImages
                    val cdpImages = seriesDto.images.seriesCdpImages
                    return SeriesWithCdpContent(
                        id = fragment.id,
                        slug = fragment.slug,
                        title = fragment.title,
                        synopsis = fragment.synopsis.synopsis.toSynopsis(),
                        label = fragment.label?.label?.toLabel(),
                        editorialInfo = fragment.editorialInfoText,
                        suggestedEpisode =
                            seriesDto.seriesWithPersonalizedContent.suggestedEpisode?.suggestedEpisode?.let { suggestedEpisodeDto ->
                                SuggestedEpisode(
                                    id = suggestedEpisodeDto.id,
                                    humanCallToAction = suggestedEpisodeDto.humanCallToAction,
                                    episode =
                                        suggestedEpisodeDto.episode.episode.toEpisode(),
                                    isStartOverEnabled = suggestedEpisodeDto.episode.isStartOverEnabled,
                                )
                            },
                        genres = fragment.genres,
                        numberOfAvailableSeasons = fragment.numberOfAvailableSeasons,
                        content =
                            seriesDto.recommendations.mediaRecommendationsResult.toProgramAssetCdpContent(
                                seriesDto.hasPanels,
                                seriesDto.panels.cdpPanels,
                            ),
                        images =
                            SeriesImagesWithCdpContent(
                                image2x3 = cdpImages.poster2x3.imageWithMeta.toImageWithMeta(),
                                poster2x3 = seriesImages.poster2x3.image.toImageImpl(),
                                image2x3Annotated = seriesImages.cover2x3.image.toImageImpl(),
                                logo = (cdpImages.logo?.image ?: seriesImages.logo?.image)?.toImageImpl(),
                                main16x9 = seriesImages.main16x9.imageWithMeta.toImageWithMeta(),
                                main16x9Annotated = seriesImages.main16x9Annotated.image.toImageImpl(),
                                brandLogo = (cdpImages.brandLogo?.image ?: seriesImages.brandLogo?.image)?.toImageImpl(),
                            ),
                        credits = fragment.credits.seriesCredits.toSeriesCredits(),
                        parentalRating = fragment.parentalRating?.parentalRating?.toParentalRating(),
                        trailer = fragment.trailers?.mp4?.takeIf { it.isNotBlank() },
                        isFavorite = seriesDto.isFavorite,
                        isNews = fragment.mediaClassification == MediaClassification.NEWS,
                        isPollFeatureEnabled = fragment.isPollFeatureEnabled,
                        upcomingEpisode = seriesDto.upcomingEpisode?.upcomingEpisode?.toUpcomingEpisode(),
                        allSeasons = seriesDto.allSeasonLinks.map {
                            // Each season link becomes a lightweight SeasonImpl holding only id,
                            // title and episode count; the episodes themselves are loaded later
                            // through fetchSeason.
                            with(it.seasonLink) {
                                SeasonImpl(
                                    id = seasonId,
                                    title = title,
                                    numberOfEpisodes = numberOfEpisodes,
                                )
                            }
                        },
                        cdpOverridePageId = fragment.cdpPageOverride?.id,
                        upsell = createUpsell(
                            tierName = seriesDto.upsell?.tierName,
                            tierId = seriesDto.upsell?.tierId,
                            labelText = seriesDto.upsell?.labelText,
                        ),
                    )
                }
            }

            // Sport event fields come from the sport event fragment; progress and timeLeft from
            // sportEventDto, rounded in the same way as for movies.
            it.onSportEvent?.sportEventWithCdpContent?.let { sportEventDto ->
                return SportEventWithCdpContent(
                    sportEvent = sportEventDto.sportEvent.toSportEventImpl(),
                    progressPercent = sportEventDto.progress?.percent?.let { it.roundToInt() },
                    progressTimeLeft = sportEventDto.progress?.timeLeft,
                )
            }
        }

        // Thrown when media is null, when none of the three branches applies, or when the matching
        // branch's content fragment is null.
        val message = "Empty media for asset $assetId"
        val exception = RemoteApiException(message)
        logError(exception)
        throw exception
    }

    /**
     * Fetches one page of a season's episodes; offset and size are passed to the query unchanged,
     * so any paging rules are those of the server.
     */
    override suspend fun fetchSeason(
        seasonId: String,
        offset: Int,
        size: Int,
        order: SortOrder?,
    ): SeasonWithEpisodes {
        // A null order maps to a null sort argument, so the query does not request a sort order;
        // for example, fetchSeason(id, 0, 10, null) sends sortByOrder = null.
        val sortByOrder = when (order) {
            SortOrder.ASC -> GraphSortOrder.ASC
            SortOrder.DESC -> GraphSortOrder.DESC
            else -> null
        }

        val response =
            try {
                // Positional arguments must match SeasonQuery's parameter order: season id,
                // offset, size, sort order.
                apolloClient.query(SeasonQuery(seasonId, offset, size, sortByOrder)).execute()
            } catch (e: ApolloException) {
                throw e.toRemoteApiException()
            }
        // Both season and its seasonWithEpisodes fragment must be present; if either is null,
        // control falls through to the exception below.
        response.unwrapData().season?.let {
            it.seasonWithEpisodes?.let { episodeDto ->
                return SeasonWithEpisodes(
                    id = episodeDto.id,
                    title = episodeDto.title,
                    numberOfEpisodes = episodeDto.numberOfEpisodes,
                    initialSortOrder =
                        when (episodeDto.episodes.initialSortOrder) {
                            // The server's initial sort order is mapped back to the domain enum,
                            // so the UI can tell which order the first page arrived in.
                            GraphSortOrder.ASC -> SortOrder.ASC
                            GraphSortOrder.DESC -> SortOrder.DESC
                            // UNKNOWN__ is the value Apollo generates for enum values the client
                            // schema does not know; it becomes null instead of failing.
                            GraphSortOrder.UNKNOWN__ -> null
                        },
                    slug = episodeDto.slug,
                    content =
                        SeasonContent(
                            items = episodeDto.episodes.items.map { it.episode.toEpisode() },
                            pagination = episodeDto.episodes.pageInfo.pageInfo.toPagination(),
                        ),
                )
            }
        }
        // The message carries the requested seasonId so the failing request can be identified in
        // logs.
        val exception = RemoteApiException("Empty season for seasonId $seasonId")
        logError(exception)
        throw exception
    }

    /**
     * Returns the episode only when media is present and is an episode with its fragment filled
     * in; any other media type leads to the exception.
     */
    private suspend fun fetchEpisode(episodeId: String): Episode {
        val response = try {
            apolloClient.query(EpisodeQuery(episodeId = episodeId)).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }

        response.unwrapData().media?.let { media ->
            media.onEpisode?.episode?.let {
                return it.toEpisode()
            }
        }

        // Reached when media is null or is not an episode; the exception is logged and then
        // thrown, as in the other fetch methods.
        val message = "Empty upcomingEpisode for episodeId $episodeId"
        val exception = RemoteApiException(message)
        logError(exception)
        throw exception
    }

    private companion object {
        /**
         * Used as panelLimit on every program query, and as panelItemLimit as well when panels are
         * requested.
         */
        private const val PROGRAM_ITEMS_SIZE = 20
    }
}
