/*
 * Builds the Apollo compiled selection tree for a clips panel: its id, its title and a paged
 * content block with page info and a list of items, each holding a non-null clip. The lists nest
 * from the bottom up, so clipsPanelFields at the end is the root. Kotlin initializes object
 * properties in declaration order, so each list must be declared before any list that uses it, or
 * it would be read as null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.Clip
import se.tv4.tv4play.gatewayapi.graphql.type.ClipsPanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.ClipsPanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo

object ClipsPanelSelections {
    /**
     * Requests __typename next to a fragment limited to PageInfo, so the returned type name
     * decides whether the shared PageInfoSelections fields apply.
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
     * Uses the same typename-plus-fragment shape for Clip. The clip's own fields come from
     * ClipSelections, which Kotlin initializes on first access from here.
     */
    val clipSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Clip", 
            possibleTypes = listOf("Clip"))
            .selections(ClipSelections.clipFields)
            .build()
    )
    
    /**
     * Pairs the non-null clip field with clipSelections through the helper, so it must stay below
     * clipSelections.
     */
    val clipFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "clip", 
            type = Clip.type.notNull()),
        clipSelections
    )
    
    val clipsPanelItemSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ClipsPanelItem", 
            possibleTypes = listOf("ClipsPanelItem"))
            .selections(clipFields)
            .build()
    )
    
    /**
     * Content carries pageInfo for paging and items. Each item is matched as a ClipsPanelItem
     * before its clip is read.
     */
    val panelContentFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "pageInfo", 
            type = PageInfo.type.notNull())
            .selections(pageInfoSelections)
            .build(),
        CompiledField.Builder(
            name = "items", 
            type = CompiledFieldBuilders.listType(ClipsPanelItem.clipsPanelItemType))
            .selections(clipsPanelItemSelections)
            .build()
    )
    
    /**
     * Content takes one input argument, whose offset and limit entries come from the
     * panelItemOffset and panelItemLimit variables, so those operation variables choose which page
     * of items is returned.
     */
    val clipsPanelFields: List<CompiledField> = listOf(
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
            type = ClipsPanelContent.clipsPanelContentType.notNull())
            .arguments(listOf(
                CompiledArgument.Builder(
                    name = "input", 
                    value = mapOf(
                        CompiledFieldBuilders.variableEntry("panelItemOffset", "offset"), 
                        CompiledFieldBuilders.variableEntry("panelItemLimit", "limit")))
                    .build()
            ))
            .selections(panelContentFields)
            .build()
    )
}
