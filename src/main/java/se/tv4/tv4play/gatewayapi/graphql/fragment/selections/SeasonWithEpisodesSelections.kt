/*
 * Describes a season with one page of its episodes. seasonFields is the root: it reads id, title,
 * numberOfEpisodes and slug, then an episodes field whose input takes the episodesOffset,
 * episodesLimit and sortOrder variables. episodes selects episodesFields, which reads the initial
 * sort order, the paging info through pageInfoSelections and the episode items through
 * episodeItemsSelections. The lists are declared leaves first, since each one reads the lists
 * above it during object initialization.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.SeasonEpisodes
import se.tv4.tv4play.gatewayapi.graphql.type.SortOrder

object SeasonWithEpisodesSelections {
    /**
     * The same PageInfo wrapper as in PageWithPanelsSelections, kept as a separate list in this
     * object.
     */
    val pageInfoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo"),
        ).selections(
            selections = PageInfoSelections.pageInfoFields,
        ).build(),
    )

    /**
     * Each episode item gets EpisodeSelections.episodeFields under an Episode type condition, with
     * __typename to match it.
     */
    val episodeItemsSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        ).selections(
            selections = EpisodeSelections.episodeFields,
        ).build(),
    )

    /**
     * All three fields are required. items is [Episode!]!, so neither the list nor its entries are
     * null, though the list may be empty. initialSortOrder is a plain SortOrder enum field with no
     * sub-selection.
     */
    val episodesFields = listOf(
        CompiledField.Builder(
            name = "initialSortOrder",
            type = SortOrder.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "pageInfo",
            type = PageInfo.type.notNull(),
        ).selections(
            selections = pageInfoSelections,
        ).build(),
        CompiledField.Builder(
            name = "items",
            type = Episode.type.notNull().list().notNull(),
        ).selections(
            selections = episodeItemsSelections,
        ).build(),
    )

    /**
     * The input's offset, limit and sortOrder are bound to operation variables, not constants.
     * Every operation using this fragment must therefore declare episodesOffset, episodesLimit and
     * sortOrder. The map keys are the input's field names, and the values name the variables.
     */
    val seasonFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "numberOfEpisodes",
            type = GraphQLInt.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "slug",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "episodes",
            type = SeasonEpisodes.type.notNull(),
        )
            .arguments(
                arguments = listOf(
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(
                            "offset" to CompiledVariable("episodesOffset"),
                            "limit" to CompiledVariable("episodesLimit"),
                            "sortOrder" to CompiledVariable("sortOrder"),
                        ),
                    ).build(),
                ),
            )
            .selections(
                selections = episodesFields,
            ).build(),
    )
}
