/*
 * Builds the selections used for movie playback: the full MovieSelections field set, plus an
 * optional progress position and a required endScreenLoadThreshold integer. positionField is
 * declared first because playbackFields reads it during object initialization.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Progress

object MoviePlaybackSelections {
    /**
     * position is a non-null float, but it is reached only through the nullable progress field, so
     * the whole progress object may be null.
     */
    val positionField = listOf(
        CompiledField.Builder(
            name = "position",
            type = GraphQLFloat.type.notNull()
        ).build()
    )

    /**
     * Here the Movie fragment sits beside plain fields on the same object rather than under a
     * wrapping field, so progress and endScreenLoadThreshold are read from that same object.
     */
    val playbackFields = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(MovieSelections.movieFields).build(),
        CompiledField
            .Builder(
                name = "progress",
                type = Progress.type
            )
            .selections(positionField)
            .build(),
        CompiledField.Builder(
            name = "endScreenLoadThreshold",
            type = GraphQLInt.type.notNull()
        ).build()
    )
}
