/*
 * Copies a GraphQL Label fragment field by field into the domain Label, with no conversion or
 * defaults.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Label

fun se.tv4.tv4play.gatewayapi.graphql.fragment.Label.toLabel(): Label {
    return Label(
        id = id,
        airtime = airtime,
        announcement = announcement,
        recurringBroadcast = recurringBroadcast,
        hideOnPanels = hideOnPanels,
    )
}
