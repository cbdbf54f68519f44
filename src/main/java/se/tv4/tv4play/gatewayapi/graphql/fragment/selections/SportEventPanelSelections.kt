/*
 * Describes a paginated panel of sport events: id, title, and a content field whose input argument
 * takes its limit and offset from operation variables. content holds pageInfo and a list of items.
 * Each item that is a SportEventPanelItem carries a notNull sportEvent that reuses
 * SportEventSelections.fields. Every nested object is reached through a pair of __typename and
 * inline fragment, and the lists are declared innermost first so each one is initialized before it
 * is referenced.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.SportEventPanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.SportEventPanelItem

@StabilityInferred(parameters = 0)
object SportEventPanelSelections {
    /**
     * Paging fields reused from PageInfoSelections.pageInfoFields, applied under the PageInfo
     * condition.
     */
    val pageInfoFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo")
        ).selections(
            selections = PageInfoSelections.pageInfoFields
        ).build()
    )

    /**
     * Same shape as SinglePanelSelections.sportEventFragment: __typename plus a SportEvent
     * condition over SportEventSelections.fields.
     */
    val sportEventFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent")
        ).selections(
            selections = SportEventSelections.fields
        ).build()
    )

    /**
     * Wraps the fragment under the sportEvent field. Because the field is notNull, each matching
     * panel item must carry an event.
     */
    val sportEventFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "sportEvent", type = SportEvent.type.notNull()
        ).selections(
            selections = sportEventFragment
        ).build()
    )

    /**
     * Applied to each element of items. An element whose __typename is not SportEventPanelItem
     * matches no fragment and contributes only __typename.
     */
    val panelItemFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEventPanelItem",
            possibleTypes = listOf("SportEventPanelItem")
        ).selections(
            selections = sportEventFields
        ).build()
    )

    /**
     * items is SportEventPanelItem.type.list().notNull(). The list itself must be present, but its
     * elements are nullable, so both an empty list and null entries are accepted. pageInfo is
     * notNull as well.
     */
    val panelFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "pageInfo", type = PageInfo.type.notNull()
        ).selections(
            selections = pageInfoFragment
        ).build(),
        CompiledField.Builder(
            name = "items", type = SportEventPanelItem.type.list().notNull()
        ).selections(
            selections = panelItemFragment
        ).build()
    )

    /**
     * Both paging values come from variables, so callers must bind panelItemLimit and
     * panelItemOffset when the operation runs. For example, panelItemLimit = 10 and
     * panelItemOffset = 20 send input {limit: 10, offset: 20}. content is notNull, so a panel
     * whose content comes back null fails the parse.
     */
    val selections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id", type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title", type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "content", type = SportEventPanelContent.type.notNull()
        ).arguments(
            arguments = listOf(
                CompiledArgument.Builder(
                    name = "input", value = mapOf(
                        "limit" to CompiledVariable("panelItemLimit"),
                        "offset" to CompiledVariable("panelItemOffset")
                    )
                ).build()
            )
        ).selections(
            selections = panelFields
        ).build()
    )
}
