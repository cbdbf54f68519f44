package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.gatewayapi.graphql.fragment.UpcomingEpisode as UpcomingEpisodeFragment

/**
 * The image comes from the series, not the episode: its 16:9 main image.
 */
fun UpcomingEpisodeFragment.toUpcomingEpisode(): UpcomingEpisode =
    UpcomingEpisode(
        id,
        title,
        seasonId,
        seasonTitle,
        seriesImages.main16x9.image.source,
        playableFrom?.dateTime?.toDateTime(),
        toUpsell(
            upsell?.tierId,
            upsell?.tierName,
            upsell?.labelText
        ),
    )
