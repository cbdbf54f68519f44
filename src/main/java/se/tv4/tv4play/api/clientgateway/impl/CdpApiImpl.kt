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
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImages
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
import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode
import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent
import se.tv4.tv4play.gatewayapi.graphql.CdpProgramQuery
import se.tv4.tv4play.gatewayapi.graphql.EpisodeQuery
import se.tv4.tv4play.gatewayapi.graphql.SeasonQuery
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.type.SortOrder as GraphSortOrder

/**
 * Runs the client gateway GraphQL queries through Apollo and maps the results to domain models. A
 * failed request or empty data always ends in a thrown RemoteApiException, never in a null result.
 */
internal class CdpApiImpl(
    private val apolloClient: ApolloClient,
) : CdpApi {

    /**
     * Returns a movie, series or sport event for assetId, picking whichever type the response
     * holds. withPanels controls only how many panel items are requested.
     */
    override suspend fun fetchCdpProgram(
        assetId: String,
        withPanels: Boolean,
    ): Content {
        val response =
            try {
                // itemCount is 0 when withPanels is false, so no panel items are requested;
                // otherwise it is PROGRAM_ITEMS_SIZE (20).
                apolloClient.query(
                    CdpProgramQuery(
                        assetId = assetId,
                        itemCount = if (withPanels) PROGRAM_ITEMS_SIZE else 0,
                    ),
                ).execute()
            } catch (e: ApolloException) {
                // Only ApolloException is converted, so transport and GraphQL failures reach
                // callers as RemoteApiException. Any other exception propagates unchanged.
                throw e.toRemoteApiException()
            }

        // Each typed branch below returns from fetchCdpProgram directly. The lets are inline, so
        // the return leaves the whole function. If media is null, or it is none of movie, series
        // or sport event, control falls through to the throw at the end.
        unwrapData(response).media?.let {
            // Movie fields come from two sources. Per-asset data such as title, images, credits
            // and upsell comes from the movie fragment. Viewer and page data such as progress,
            // favourite state, CDP images and panels comes from movieDto. progress rounds percent
            // to the nearest Int (42.5 becomes 43) and stays null when there is no progress. A
            // blank trailer URL becomes null.
            it.onMovie?.movie?.let { movieDto ->
                movieDto.movie.let { fragment ->
                    return MovieWithCdpContent(
                        id = fragment.id,
                        slug = fragment.slug,
                        name = fragment.title,
                        label = fragment.label?.label?.toLabel(),
                        editorialInfo = fragment.editorialInfo,
                        synopsis = fragment.synopsis.synopsis.toSynopsis(),
                        playableFrom = fragment.playableFrom?.dateTime?.toDateTime(),
                        playableUntil = fragment.playableUntil?.dateTime?.toDateTime(),
                        duration = fragment.duration.duration.toDuration(),
                        images =
                            MovieImagesWithCdpContent(
                                main = movieDto.cdpImages.movieCdpImages.main.image.toImageWithMeta(),
                                image2x3 = fragment.images.images.image2x3.image.toImageImpl(),
                                poster2x3 = fragment.images.images.poster2x3.image.toImageImpl(),
                                logo = movieDto.cdpImages.movieCdpImages.logo?.image?.toImageImpl(),
                                main16x9 = fragment.images.images.main16x9.image.toImageWithMeta(),
                                image16x9 = fragment.images.images.image16x9.image.toImageImpl(),
                                brandLogo = fragment.images.images.brandLogo?.image?.toImageImpl(),
                            ),
                        genres = fragment.genres,
                        countries =
                            fragment.productionCountries.map {
                                Country(
                                    code = it.country.id,
                                    name = it.country.name,
                                )
                            },
                        productionYear = fragment.productionYear,
                        credits = fragment.credits.credits.toMovieCredits(),
                        hasTrailer = fragment.hasTrailer,
                        parentalRating = fragment.parentalRating?.parentalRating?.toParentalRating(),
                        panels =
                            movieDto.recommendations.mediaRecommendationsResult.toProgramAssetCdpContent(
                                movieDto.hasPanels,
                                movieDto.panels.cdpPanels,
                            ),
                        trailerUrl = fragment.trailers?.url?.takeIf { it.isNotBlank() },
                        description = fragment.description,
                        isNews = fragment.mediaClassification == MediaClassification.NEWS,
                        progress = movieDto.progress?.percent?.let { it.roundToInt() },
                        viewEndedTimestamp = movieDto.progress?.timeLeft,
                        isFavorite = movieDto.isFavorite,
                        upsell =
                            createUpsell(
                                tierName = fragment.upsell?.tierName,
                                tierId = fragment.upsell?.tierId,
                                labelText = fragment.upsell?.labelText,
                            ),
                        isStartOverEnabled = movieDto.isStartOverEnabled,
                        isPollFeatureEnabled = movieDto.isPollFeatureEnabled,
                        isGeoRestricted = fragment.isGeoRestricted,
                        isTimeRestricted = fragment.timeRestricted.value,
                    )
                }
            }

            // Series fields are read from the personalized fragment. The suggested episode is
            // optional and is null when the response has none. Upsell here comes from seriesDto,
            // not from the fragment.
            it.onSeries?.series?.let { seriesDto ->
                seriesDto.personalized.series.let { fragment ->
                    return SeriesWithCdpContent(
                        id = fragment.id,
                        slug = fragment.slug,
                        name = fragment.title,
                        synopsis = fragment.synopsis.synopsis.toSynopsis(),
                        label = fragment.label?.label?.toLabel(),
                        editorialInfo = fragment.editorialInfo,
                        suggestedEpisode =
                            seriesDto.personalized.suggestedEpisode?.suggestedEpisode?.let { suggestedEpisodeDto ->
                                SuggestedEpisode(
                                    id = suggestedEpisodeDto.id,
                                    callToAction = suggestedEpisodeDto.humanCallToAction,
                                    episode =
                                        suggestedEpisodeDto.episode.episode.toEpisode(),
                                    isStartOverEnabled = suggestedEpisodeDto.episode.isStartOverEnabled,
                                )
                            },
                        genres = fragment.genres,
                        numberOfAvailableSeasons = fragment.numberOfAvailableSeasons,
                        panels =
                            seriesDto.recommendations.mediaRecommendationsResult.toProgramAssetCdpContent(
                                seriesDto.hasPanels,
                                seriesDto.panels.cdpPanels,
                            ),
                        images =
                            SeriesImagesWithCdpContent(
                                main = seriesDto.cdpImages.seriesCdpImages.main.image.toImageWithMeta(),
                                image2x3 = fragment.images.images.image2x3.image.toImageImpl(),
                                poster2x3 = fragment.images.images.image2x3.image.toImageImpl(),
                                logo = seriesDto.cdpImages.seriesCdpImages.logo?.image?.toImageImpl(),
                                main16x9 = fragment.images.images.main16x9.image.toImageWithMeta(),
                                image16x9 = fragment.images.images.image16x9.image.toImageImpl(),
                                brandLogo = fragment.images.images.brandLogo?.image?.toImageImpl(),
                            ),
                        credits = fragment.credits.credits.toSeriesCredits(),
                        parentalRating = fragment.parentalRating?.parentalRating?.toParentalRating(),
                        trailerUrl = fragment.trailers?.url?.takeIf { it.isNotBlank() },
                        isFavorite = seriesDto.isFavorite,
                        isNews = fragment.mediaClassification == MediaClassification.NEWS,
                        isPollFeatureEnabled = fragment.isPollFeatureEnabled,
                        upcomingEpisode = seriesDto.upcomingEpisode?.upcoming?.toUpcomingEpisode(),
                        seasons = seriesDto.allSeasons.map {
                            // A season with a null title is mapped with an empty seasonTitle
                            // rather than being dropped, so the seasons list keeps one entry per
                            // season in the response.
                            with(it.season) {
                                SeasonImpl(
                                    numberOfEpisodes = numberOfEpisodes,
                                    seasonTitle = title ?: "",
                                    seasonId = id,
                                )
                            }
                        },
                        upsell = createUpsell(
                            tierName = seriesDto.upsell?.tierName,
                            tierId = seriesDto.upsell?.tierId,
                            labelText = seriesDto.upsell?.labelText,
                        ),
                    )
                }
            }

            // Sport event fields are read straight from sportEventDto.sport. Progress and timeLeft
            // come from sportEventDto, rounded in the same way as for movies.
            it.onSportEvent?.sportEvent?.let { sportEventDto ->
                with(sportEventDto.sport) {
                    return SportEventWithCdpContent(
                        id = id,
                        slug = slug,
                        name = title,
                        synopsis = synopsis.synopsis.toSynopsis(),
                        label = label,
                        description = description,
                        subtitle = subtitle,
                        homeTeam = homeTeam,
                        awayTeam = awayTeam,
                        sportType = sportType,
                        liveUrl = liveUrl,
                        isLive = isLive,
                        startTime = startTime,
                        endTime = endTime,
                        isFavorite = isFavorite,
                        isStartOverEnabled = isStartOverEnabled,
                        playableFrom = playableFrom?.dateTime?.toDateTime(),
                        playableUntil = playableUntil?.dateTime?.toDateTime(),
                        liveEventEnd = liveEventEnd?.dateTime?.toDateTime(),
                        images = images.toSportEventImages(),
                        trailerUrl = trailers?.url?.takeIf { it.isNotBlank() },
                        isDownloadable = downloadable.value,
                        upsell =
                            createUpsell(
                                tierName = upsell?.tierName,
                                tierId = upsell?.tierId,
                                labelText = upsell?.labelText,
                            ),
                        category = category,
                        league = league,
                        progress = sportEventDto.progress?.percent?.let { it.roundToInt() },
                        viewEndedTimestamp = sportEventDto.progress?.timeLeft,
                    )
                }
            }
        }

        // This is reached only when no branch above returned. The error is logged before it is
        // thrown, so the empty response is recorded even if a caller catches the exception.
        val message = "Empty media for asset $assetId"
        val exception = RemoteApiException(message)
        logError(exception)
        throw exception
    }

    /**
     * Fetches one page of a season's episodes, starting at offset and holding up to size items.
     * The returned sortOrder is the one the server reports, not the requested order.
     */
    override suspend fun fetchSeason(
        seasonId: String,
        offset: Int,
        size: Int,
        order: SortOrder?,
    ): SeasonWithEpisodes {
        // A null order, and any other value, is sent to the query as null, so the request carries
        // no sort order.
        val sortByOrder = when (order) {
            SortOrder.ASC -> GraphSortOrder.ASC
            SortOrder.DESC -> GraphSortOrder.DESC
            else -> null
        }

        val response =
            try {
                // offset and size are passed to the query unchanged. No range check is made here.
                apolloClient.query(SeasonQuery(seasonId, offset, size, sortByOrder)).execute()
            } catch (e: ApolloException) {
                throw e.toRemoteApiException()
            }
        // Both season and seasonWithEpisodes must be non-null to return. If either is missing,
        // control falls through to the exception below.
        unwrapData(response).season?.let {
            it.seasonWithEpisodes?.let { episodeDto ->
                return SeasonWithEpisodes(
                    id = episodeDto.id,
                    name = episodeDto.title,
                    numberOfEpisodes = episodeDto.numberOfEpisodes,
                    sortOrder =
                        when (episodeDto.episodes.sortOrder) {
                            GraphSortOrder.ASC -> SortOrder.ASC
                            GraphSortOrder.DESC -> SortOrder.DESC
                            // UNKNOWN__ is the value Apollo generates for enum values the client
                            // schema does not know. It maps to a null sortOrder instead of failing
                            // the whole season.
                            GraphSortOrder.UNKNOWN__ -> null
                        },
                    slug = episodeDto.slug,
                    episodes =
                        SeasonContent(
                            items = episodeDto.episodes.items.map { it.episode.toEpisode() },
                            pagination = episodeDto.episodes.pageInfo.pageInfo.toPagination(),
                        ),
                )
            }
        }
        // The error is logged before it is thrown, as in fetchCdpProgram, so a missing season is
        // recorded even when the caller recovers.
        val exception = RemoteApiException("Empty season for seasonId $seasonId")
        logError(exception)
        throw exception
    }

    private suspend fun fetchEpisode(episodeId: String?): Episode {
        val response = try {
            apolloClient.query(EpisodeQuery(episodeId = episodeId)).execute()
        } catch (e: ApolloException) {
            // As in the other fetches, only ApolloException is converted to RemoteApiException.
            throw e.toRemoteApiException()
        }

        // Only an episode result returns. A null media, or media of another type, falls through to
        // the exception.
        unwrapData(response).media?.let { media ->
            media.onEpisode?.episode?.let {
                return it.toEpisode()
            }
        }

        val message = "Empty upcomingEpisode for episodeId $episodeId"
        val exception = RemoteApiException(message)
        logError(exception)
        throw exception
    }

    private companion object {
        /**
         * This is the item count requested for panels when withPanels is true.
         */
        private const val PROGRAM_ITEMS_SIZE = 20
    }
}
