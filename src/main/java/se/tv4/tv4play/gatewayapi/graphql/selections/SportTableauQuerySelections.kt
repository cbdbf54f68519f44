/*
 * Describes the selection tree for a sport tableau query: a non-null list of tableau items, where
 * only items typed TableauSportItem go on to select a non-null sportEvent with the fields from
 * SportEventSelections. Lists are declared from the innermost out, in the order
 * __sportEventSelections, sportEventFields, tableauSelections, tableauFields. Each refers to the
 * one before it, and object properties initialize in textual order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledVariable
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.TableauItem

object SportTableauQuerySelections {
    val __sportEventSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "SportEvent",
                possibleTypes = listOf("SportEvent"),
            ).selections(
                SportEventSelections.fields,
            ).build(),
        )

    /**
     * Used only inside the TableauSportItem fragment, so the non-null sportEvent is required just
     * for sport items.
     */
    val sportEventFields =
        listOf(
            CompiledField.Builder(
                name = "sportEvent",
                type = CompiledNotNullType(ofType = SportEvent.type),
            ).selections(
                selections = __sportEventSelections,
            ).build(),
        )

    /**
     * Items whose __typename is not TableauSportItem carry only __typename, so readers of the
     * result must handle items without a sportEvent.
     */
    val tableauSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "TableauSportItem",
                possibleTypes = listOf("TableauSportItem"),
            ).selections(
                selections = sportEventFields,
            ).build(),
        )

    /**
     * The type nests NotNull(List(NotNull(TableauItem))), so neither the list nor any element may
     * be null. Its input argument is bound to the operation variable input.
     */
    val tableauFields =
        listOf(
            CompiledField.Builder(
                name = "tableau",
                type = CompiledNotNullType(ofType = CompiledListType(ofType = CompiledNotNullType(ofType = TableauItem.type))),
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "input",
                                value =
                                    CompiledVariable(
                                        name = "input",
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = tableauSelections,
            ).build(),
        )
}
