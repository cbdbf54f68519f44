/*
 * Builds the selection for an episodes panel: its id and title plus a paged content field whose
 * offset and limit come from operation variables. Selections nest from the content's pageInfo and
 * items down to each item's episode. That episode reuses EpisodeSelections.episodeFields, so any
 * change there also changes what every panel item requests.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.EpisodesPanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.EpisodesPanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo

object EpisodesPanelSelections {
    /**
     * PageInfo shape for the content page, wrapping PageInfoSelections.pageInfoFields in an inline
     * fragment alongside __typename.
     */
    val pageInfoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo"),
        ).selections(
            selections = PageInfoSelections.pageInfoFields,
        ).build(),
    )

    /**
     * Wraps the full episode field list so it applies only when the item's episode reports
     * __typename Episode.
     */
    val episodeSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        ).selections(
            selections = EpisodeSelections.episodeFields,
        ).build(),
    )

    /**
     * Single non-null episode field carried by each panel item.
     */
    val episodeField = listOf(
        CompiledField.Builder(
            name = "episode",
            type = Episode.type.notNull(),
        ).selections(episodeSelections,).build()
    )

    /**
     * Per-item shape: the fragment on EpisodesPanelItem selects only the episode field.
     */
    val itemSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EpisodesPanelItem",
            possibleTypes = listOf("EpisodesPanelItem"),
        ).selections(
            selections = episodeField,
        ).build(),
    )

    /**
     * Page contents: a non-null pageInfo and a non-null list of non-null items, so an empty page
     * arrives as an empty items list.
     */
    val panelContentFields = listOf(
        CompiledField.Builder(
            name = "pageInfo",
            type = PageInfo.type.notNull()
        ).selections(
            pageInfoSelections,
        ).build(),
        CompiledField.Builder(
            name = "items",
            type = EpisodesPanelItem.type.notNull().list().notNull(),
        ).selections(
            itemSelections
        ).build(),
    )

    /**
     * The content argument is one input object whose offset and limit are CompiledVariable
     * references. They are resolved from the executing operation's panelItemOffset and
     * panelItemLimit values. Content fetched with offset 0 and with offset 20 therefore carries
     * different argument values.
     */
    val contentFields = listOf(
        CompiledField
            .Builder(
                name = "id",
                type = GraphQLID.type.notNull()
            ).build(),
        CompiledField
            .Builder(
                name = "title",
                type = GraphQLString.type.notNull()
            ).build(),
        CompiledField
            .Builder(
                name = "content",
                type = EpisodesPanelContent.type.notNull()
            ).arguments(
                listOf(
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(
                            "offset" to CompiledVariable("panelItemOffset"),
                            "limit" to CompiledVariable("panelItemLimit"),
                        )
                    ).build()
                )
            ).selections(panelContentFields).build(),
    )
}
