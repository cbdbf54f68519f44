package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.gatewayapi.graphql.fragment.UpcomingEpisode as UpcomingEpisodeFragment

/**
 * Images come from the series, not the episode. Main image and brand logo are required, the logo
 * is optional.
 */
fun UpcomingEpisodeFragment.toUpcomingEpisode(): UpcomingEpisode =
    UpcomingEpisode(
        contentId,
        slug,
        title,
        synopsis,
        seriesImages.main16x9.fragment.url,
        playableFrom?.fragment?.toDateTime(),
        toUpsell(
            upsell?.tierId,
            upsell?.tierName,
            upsell?.labelText
        ),
        seriesImages.logo?.fragment?.url,
        seriesImages.brandLogo.fragment.url
    )
