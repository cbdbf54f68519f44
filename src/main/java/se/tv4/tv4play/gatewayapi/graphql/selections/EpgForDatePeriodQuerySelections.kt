/*
 * Declares the selection tree for the programme guide of one channel between two points in time.
 * The epg root field takes three arguments, each bound to an operation variable of the same name.
 * Each returned item is read through the shared EPG item fragment after its __typename.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EpgItemSelections
import se.tv4.tv4play.gatewayapi.graphql.type.EpgItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object EpgForDatePeriodQuerySelections {
    /**
     * The single EpgItem condition means every element's fields come from the shared fragment,
     * provided its typename is EpgItem.
     */
    val __epgItemSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EpgItem",
            possibleTypes = listOf(
                "EpgItem"
            )
        ).selections(
            selections = EpgItemSelections.epgItemFields
        ).build()
    )

    /**
     * The type is [EpgItem!]: a null list is allowed, but a null entry is not. channelId, from and
     * to are resolved from the variables supplied when the operation runs, so the same selection
     * serves any channel and period.
     */
    val epgQuery = listOf(
        CompiledField.Builder(
            name = "epg",
            type = EpgItem.epgItemType.notNull().list()
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "channelId",
                    value = CompiledVariable("channelId")
                ).build(),
                CompiledArgument.Builder(
                    name = "from",
                    value = CompiledVariable("from")
                ).build(),
                CompiledArgument.Builder(
                    name = "to",
                    value = CompiledVariable("to")
                ).build()
            )
        ).selections(
            selections = __epgItemSelections
        ).build()
    )
}
