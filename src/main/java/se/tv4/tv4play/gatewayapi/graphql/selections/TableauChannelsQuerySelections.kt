/*
 * Describes the selection tree for the channels page: page, content, panels, then for ChannelPanel
 * its content, items, channel and, for Channel, the basic channel fields. No argument here is
 * bound to a variable: the page id is the literal channels, and both content calls pass a fixed
 * input map. The lists are declared from the innermost channel selections outward, because each
 * property refers to the one above it and object properties initialize top to bottom.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.BasicChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelPanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelPanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Page
import se.tv4.tv4play.gatewayapi.graphql.type.PageContent
import se.tv4.tv4play.gatewayapi.graphql.type.Panel

object TableauChannelsQuerySelections {
    /**
     * The Channel fragment is the only branch, so a channel of another __typename carries just its
     * type name.
     */
    val _channelFragmentSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Channel",
                possibleTypes = listOf("Channel"),
            ).selections(
                selections = BasicChannelSelections.basicChannelFields,
            ).build(),
        )

    /**
     * Each channel panel item must have a non-null channel.
     */
    val channelFields =
        listOf(
            CompiledField.Builder(
                name = "channel",
                type = CompiledNotNullType(ofType = Channel.channelType),
            ).selections(
                selections = _channelFragmentSelections,
            ).build(),
        )

    /**
     * items is a non-null list of non-null ChannelPanelItem, and every item selects only its
     * channel.
     */
    val itemsFields =
        listOf(
            CompiledField.Builder(
                name = "items",
                type = CompiledNotNullType(ofType = CompiledListType(ofType = CompiledNotNullType(ofType = ChannelPanelItem.type))),
            ).selections(
                selections = channelFields,
            ).build(),
        )

    /**
     * The panel content input is the fixed map limit 100, offset 0, so each channel panel requests
     * items from the first one up to a limit of 100; changing paging means editing this map.
     */
    val channelContentFields =
        listOf(
            CompiledField.Builder(
                name = "content",
                type = CompiledNotNullType(ofType = ChannelPanelContent.type),
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "input",
                                value =
                                    mapOf(
                                        "limit" to 100,
                                        "offset" to 0,
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = itemsFields,
            ).build(),
        )

    /**
     * Only panels typed ChannelPanel select content; other panels yield just __typename.
     */
    val _panelsSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "ChannelPanel",
                possibleTypes = listOf("ChannelPanel"),
            ).selections(
                selections = channelContentFields,
            ).build(),
        )

    /**
     * Panel.type is not wrapped in CompiledNotNullType, so the panels list itself is non-null but
     * may contain null entries.
     */
    val panelsFields =
        listOf(
            CompiledField.Builder(
                name = "panels",
                type = CompiledNotNullType(ofType = CompiledListType(ofType = Panel.type)),
            ).selections(
                selections = _panelsSelections,
            ).build(),
        )

    /**
     * The page content takes the same fixed input as the panel content, limit 100 and offset 0,
     * applied here to the panels of the page.
     */
    val pageContentFields =
        listOf(
            CompiledField.Builder(
                name = "content",
                type = CompiledNotNullType(ofType = PageContent.type),
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "input",
                                value =
                                    mapOf(
                                        "limit" to 100,
                                        "offset" to 0,
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = panelsFields,
            ).build(),
        )

    /**
     * page is nullable and is always fetched with the literal id channels, so this selection
     * serves that one page only.
     */
    val pageFields =
        listOf(
            CompiledField.Builder(
                name = "page",
                type = Page.type,
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "id",
                                value = "channels",
                            ).build(),
                    ),
            ).selections(
                selections = pageContentFields,
            ).build(),
        )
}
