package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.ActorCredit
import se.tv4.tv4play.domain.model.content.misc.Credit
import se.tv4.tv4play.domain.model.content.series.SeriesCredits

/**
 * Actors keep name and role, while directors and hosts keep only the name. Order follows the
 * response.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesCredits.toSeriesCredits(): SeriesCredits =
    SeriesCredits(
        actors = actors.map { actor -> actor.actorCredit.run { ActorCredit(name, role) } },
        directors = directors.map { Credit(it.credit.name) },
        hosts = hosts.map { Credit(it.credit.name) },
    )
