/*
 * Builds a program asset's recommendations and clips panels from two gateway fragments, reusing
 * the movie, series and clips-panel mappers.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.program.ProgramAssetCdpContent
import se.tv4.tv4play.gatewayapi.graphql.fragment.CdpPanels
import se.tv4.tv4play.gatewayapi.graphql.fragment.MediaRecommendationsResult

/**
 * Unrecognized recommendations and non-clips panels are dropped. hasPanels passes through
 * unchanged, so it need not agree with clipsPanels being empty.
 */
internal fun MediaRecommendationsResult.toProgramAssetCdpContent(
    hasPanels: Boolean,
    cdpPanels: CdpPanels,
): ProgramAssetCdpContent = ProgramAssetCdpContent(
    recommendations = items.mapNotNull { item ->
        item.onRecommendedMovie?.movie?.movie?.toMovieImpl()
            ?: item.onRecommendedSeries?.series?.series?.toSeriesImpl()
    },
    hasPanels = hasPanels,
    clipsPanels = cdpPanels.items.mapNotNull { it.onClipsPanel?.clipsPanel?.toClipsPanel() },
)
