/*
 * Builds Apollo's compiled description of a sport-event playback fragment as nested CompiledField
 * and CompiledFragment lists. The top level asks for __typename and splices in the shared
 * SportEventSelections.fields under a SportEvent type condition. It then adds a nullable progress
 * object and a required endScreenLoadThreshold integer. Types wrapped in notNull() mark fields the
 * schema declares non-null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Progress

object SportEventPlaybackSelections {

    private val stringType: CustomScalarType = GraphQLString.type

    /**
     * Must stay above playbackSelections. Kotlin initialises object properties top to bottom, so
     * otherwise the progress field below would read this list before it is set.
     */
    val positionSelections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "position",
            type = GraphQLFloat.type.notNull(),
        )
            .build(),
    )

    val playbackSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        )
            .selections(
                selections = SportEventSelections.fields,
            )
            .build(),
        CompiledField.Builder(
            name = "progress",
            type = Progress.type,
        )
            .selections(
                selections = positionSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "endScreenLoadThreshold",
            type = GraphQLInt.type.notNull(),
        )
            .build(),
    )
}
