/*
 * Reduces GraphQL movie credits to two lists of names, actors and directors, keeping their order
 * and any duplicates.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.movie.MovieCredits

fun se.tv4.tv4play.gatewayapi.graphql.fragment.MovieCredits.toMovieCredits(): MovieCredits {
    return MovieCredits(
        actors = actors.map { it.actorCredit.name },
        directors = directors.map { director -> director.credit.name },
    )
}
