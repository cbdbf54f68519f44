/*
 * Describes the selection tree for a query that fetches one season by id: the season field, then
 * __typename and, when that type is Season, the fields from SeasonWithEpisodesSelections. __season
 * is declared first because seasonFields refers to it and object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledVariable
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeasonWithEpisodesSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Season

object SeasonQuerySelections {
    val __season =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Season",
                possibleTypes = listOf("Season"),
            ).selections(
                SeasonWithEpisodesSelections.seasonFields,
            ).build(),
        )

    /**
     * The argument is named id but is bound to the operation variable seasonId. The type is not
     * wrapped in CompiledNotNullType, so a null season is a valid response.
     */
    val seasonFields =
        listOf(
            CompiledField.Builder(
                name = "season",
                type = Season.type,
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "id",
                                value =
                                    CompiledVariable(
                                        name = "seasonId",
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = __season,
            ).build(),
        )
}
