package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.gatewayapi.graphql.fragment.Duration as DurationDto

/**
 * Seconds and the short readable form are both passed as received. Neither is derived from the other here.
 */
fun DurationDto.toDuration() =
    Duration(
        seconds,
        readableShort,
    )
