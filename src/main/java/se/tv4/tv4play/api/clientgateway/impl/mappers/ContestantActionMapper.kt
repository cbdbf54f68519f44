/*
 * Builds a domain ContestantAction from its fragment, keeping the optional 1x1 image source.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.poll.ContestantAction
import se.tv4.tv4play.gatewayapi.graphql.fragment.ContestantAction as ContestantActionDto

fun toContestantAction(dto: ContestantActionDto): ContestantAction =
    ContestantAction(
        dto.headline,
        dto.text,
        dto.image?.action1x1?.image?.source,
    )
