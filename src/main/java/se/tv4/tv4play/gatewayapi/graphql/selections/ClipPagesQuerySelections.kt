/*
 * Declares the selection tree for loading the clip menu: a menu with its id and a non-null list of
 * link targets, each read through the page-link fragment. The menu id is the literal "clip-menu",
 * so the query needs no variables.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageLinkSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.LinkTarget
import se.tv4.tv4play.gatewayapi.graphql.type.Menu

object ClipPagesQuerySelections {
    val __pageLinkSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageLink",
            possibleTypes = listOf(
                "PageLink"
            )
        ).selections(
            selections = PageLinkSelections.pageLinkFields
        ).build()
    )

    /**
     * Link targets are narrowed to PageLink here and again inside __pageLinkSelections. Any other
     * LinkTarget type contributes only __typename.
     */
    val __linkTargetSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageLink",
            possibleTypes = listOf(
                "PageLink"
            )
        ).selections(
            selections = __pageLinkSelections
        ).build()
    )

    /**
     * items is [LinkTarget!]!, so neither the list nor its elements may be null, while the menu
     * above it is nullable.
     */
    val __menuItemSelections = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "items",
            type = LinkTarget.type.notNull().list().notNull()
        ).selections(
            selections = __linkTargetSelections
        ).build()
    )

    /**
     * The argument value is a plain string rather than a CompiledVariable, so every execution asks
     * for the same menu.
     */
    val menuQuery = listOf(
        CompiledField.Builder(
            name = "menu",
            type = Menu.type
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "id",
                    value = "clip-menu"
                ).build()
            )
        ).selections(
            selections = __menuItemSelections
        ).build()
    )
}
