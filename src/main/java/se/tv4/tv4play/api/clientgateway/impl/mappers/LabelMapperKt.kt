package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Label

/**
 * Copies each field one to one, with no defaults or transformation.
 */
fun toLabel(dto: se.tv4.tv4play.gatewayapi.graphql.fragment.Label): Label {
    return Label(
        id = dto.id,
        airtime = dto.airtime,
        announcement = dto.announcement,
        recurringBroadcast = dto.recurringBroadcast,
        hideOnPanels = dto.hideOnPanels,
    )
}
