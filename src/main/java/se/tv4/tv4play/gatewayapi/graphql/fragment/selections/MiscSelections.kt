/*
 * Selects the nullable loginScreenVideo object and only its nullable mp4 string. Either level may
 * come back null, so callers have to handle both.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers

object MiscSelections {
    /**
     * Declared before loginScreenVideoField because that property reads it during object
     * initialization.
     */
    val mp4Field = listOf(
        CompiledField.Builder(
            name = "mp4",
            type = GraphQLString.type
        ).build()
    )

    val loginScreenVideoField = listOf(
        CompiledField
            .Builder(
                name = "loginScreenVideo",
                type = Trailers.type
            )
            .selections(mp4Field)
            .build()
    )
}
