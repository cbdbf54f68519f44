/*
 * Selects the misc root field, which takes no argument. It reads only __typename and the login
 * screen video fields from the shared misc fragment selections.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MiscSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Misc

object MiscQuerySelections {
    val miscSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Misc",
            possibleTypes = listOf("Misc"),
        ).selections(MiscSelections.loginScreenVideoField).build(),
    )

    /**
     * misc is nullable, so a null result is valid and carries no selected fields.
     */
    val miscFields = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "misc",
            type = Misc.type,
        ),
        miscSelections,
    )
}
