/*
 * Builds the compiled selections for a continue-watching panel: its id, its title and a paged
 * content block whose items each resolve to the fields in ContinueWatchingItemSelections. The
 * shape matches the clips panel, with page info and a typed item list under an input argument
 * carrying offset and limit. Lists are declared innermost first, since object properties
 * initialize in order and a later reference to an undeclared list would read null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.ContinueWatching
import se.tv4.tv4play.gatewayapi.graphql.type.ContinueWatchingItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo

object ContinueWatchingPanelSelections {
    /**
     * Requests __typename with a fragment limited to PageInfo, so the shared PageInfoSelections
     * fields apply only when the returned type matches.
     */
    val pageInfoSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo", 
            possibleTypes = listOf("PageInfo"))
            .selections(PageInfoSelections.pageInfoFields)
            .build()
    )
    
    /**
     * Each item is matched as ContinueWatchingItem before the entry's fields, including its media
     * branches, are read.
     */
    val itemFragmentSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingItem", 
            possibleTypes = listOf("ContinueWatchingItem"))
            .selections(ContinueWatchingItemSelections.continueWatchingItemFields)
            .build()
    )
    
    /**
     * Content carries pageInfo for paging and the items list. The list type comes from the helper
     * wrapping ContinueWatchingItem.type.
     */
    val panelItemFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "pageInfo", 
            type = PageInfo.type.notNull())
            .selections(pageInfoSelections)
            .build(),
        CompiledField.Builder(
            name = "items", 
            type = CompiledFieldBuilders.listType(ContinueWatchingItem.type))
            .selections(itemFragmentSelections)
            .build()
    )
    
    /**
     * Content takes one input argument, whose offset and limit entries come from the
     * panelItemOffset and panelItemLimit variables, so those operation variables decide which
     * slice of entries is returned.
     */
    val continueWatchingPanelFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id", 
            type = GraphQLID.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "title", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "content", 
            type = ContinueWatching.continueWatchingType.notNull())
            .arguments(listOf(
                CompiledArgument.Builder(
                    name = "input", 
                    value = mapOf(
                        CompiledFieldBuilders.variableEntry("panelItemOffset", "offset"), 
                        CompiledFieldBuilders.variableEntry("panelItemLimit", "limit")))
                    .build()
            ))
            .selections(panelItemFields)
            .build()
    )
}
