/*
 * Builds the domain synopsis from the GraphQL fragment.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.gatewayapi.graphql.fragment.Synopsis as SynopsisFragment

/**
 * Prefers medium text over brief. Text longer than 150 characters becomes 149 characters plus an
 * ellipsis.
 */
fun SynopsisFragment.toSynopsis() =
Synopsis(
        // TODO Review this max text limit
        text = (medium ?: brief).orEmpty().let { text -> if (text.length > 150) "${text.take(149)}…" else text },
        brief = brief,
        extended = long
    )
