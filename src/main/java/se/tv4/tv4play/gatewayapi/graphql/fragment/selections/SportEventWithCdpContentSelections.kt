/*
 * Describes, as Apollo compiled selections, a sport event together with its viewing progress:
 * __typename, the shared SportEventSelections.fields under a SportEvent type condition, and a
 * nullable progress object. It mirrors SportEventPlaybackSelections, but asks progress for percent
 * and timeLeft instead of position and has no endScreenLoadThreshold.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Progress

object SportEventWithCdpContentSelections {

    private val stringType: CustomScalarType = GraphQLString.type

    /**
     * Declared above selections so that it is already set when that list is built. When progress
     * is present, percent and timeLeft are both required.
     */
    val progressFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "percent",
            type = GraphQLFloat.type.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "timeLeft",
            type = stringType.notNull(),
        )
            .build(),
    )

    val selections: List<CompiledSelection> = listOf(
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
                selections = progressFields,
            )
            .build(),
    )
}
