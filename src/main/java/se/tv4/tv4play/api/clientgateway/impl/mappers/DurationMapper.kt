package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.gatewayapi.graphql.fragment.Duration as DurationDto

/**
 * Milliseconds and seconds are both passed as received. Neither is derived from the other here.
 */
fun toDuration(dto: DurationDto) =
    Duration(
        dto.milliseconds,
        dto.seconds,
    )
