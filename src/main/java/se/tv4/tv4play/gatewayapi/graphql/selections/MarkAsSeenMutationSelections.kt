/*
 * Describes what the markAsSeen mutation reads back: a response object whose nextEntry is a
 * continue-watching item, selected through __typename and the shared item fragment. The input
 * argument is bound to the operation variable mutationInput, so the variable must be declared
 * under that name and not as input.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ContinueWatchingItemSelections
import se.tv4.tv4play.gatewayapi.graphql.type.ContinueWatchingItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MarkAsSeenMutationResponse

object MarkAsSeenMutationSelections {
    /**
     * The fragment matches only the ContinueWatchingItem type.
     */
    val continueWatchingItemSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingItem",
            possibleTypes = listOf("ContinueWatchingItem"),
        ).selections(ContinueWatchingItemSelections.continueWatchingItemFields).build(),
    )

    /**
     * nextEntry is nullable, so a response without a next item is valid and yields no item fields.
     */
    val nextEntryFields =
        CompiledFieldBuilders.fieldListWithSelections(
            CompiledField.Builder(
                name = "nextEntry",
                type = ContinueWatchingItem.type,
            ),
            continueWatchingItemSelections,
        )

    val markAsSeenFields =
        CompiledFieldBuilders.fieldWithArgument(
            CompiledArgument.Builder("input", CompiledVariable("mutationInput")),
            CompiledField.Builder(
                name = "markAsSeen",
                type = MarkAsSeenMutationResponse.type.notNull(),
            ),
            nextEntryFields,
        )
}
