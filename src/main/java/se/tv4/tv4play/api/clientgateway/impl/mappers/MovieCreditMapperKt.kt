package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.ActorCredit
import se.tv4.tv4play.domain.model.content.misc.Credit
import se.tv4.tv4play.domain.model.content.movie.MovieCredits

/**
 * Actors and directors keep the order they have in the dto. An empty list maps to an empty list.
 */
fun toMovieCredits(dto: se.tv4.tv4play.gatewayapi.graphql.fragment.MovieCredits): MovieCredits {
    return MovieCredits(
        actors = dto.actors.map {
            ActorCredit(
                firstName = it.actorCredit.actorName,
                lastName = it.actorCredit.characterName,
            )
        },
        directors = dto.directors.map { director ->
            Credit(
                name = director.credit.name,
            )
        },
    )
}
