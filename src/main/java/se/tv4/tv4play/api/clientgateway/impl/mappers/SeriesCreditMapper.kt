package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.SeriesCredits

/**
 * Actors, directors and hosts keep only the name. Order follows the response.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesCredits.toSeriesCredits(): SeriesCredits =
    SeriesCredits(
        actors = actors.map { actor -> actor.actorCredit.name },
        directors = directors.map { it.credit.name },
        hosts = hosts.map { it.credit.name },
    )
