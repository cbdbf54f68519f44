/*
 * Builds the Apollo compiled selection tree for a media panel: its id, title, display hint and a
 * paged content block whose items are series or movie entries. Leaf field sets come from
 * PageInfoSelections, SeriesSelections and MovieSelections, and each list here nests an earlier
 * one, ending in panelFields as the root. Because an object's properties initialize top to bottom,
 * every list must be declared after the lists it references, or it would capture an uninitialized
 * value. The content field's offset and limit are taken from the operation variables
 * panelItemOffset and panelItemLimit, so any operation using these selections has to declare both.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaPanelCardDisplayRatio
import se.tv4.tv4play.gatewayapi.graphql.type.MediaPanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.MediaPanelDisplayHint
import se.tv4.tv4play.gatewayapi.graphql.type.MediaPanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.Series

object MediaPanelSelections {
    /**
     * The only field selected under displayHint is a non-null enum, so a response missing it fails
     * the non-null check rather than yielding null.
     */
    val imageRatio = listOf(
        CompiledField.Builder(
            name = "mediaPanelImageRatio",
            type = MediaPanelCardDisplayRatio.type.notNull()
        ).build()
    )

    /**
     * __typename is selected next to the PageInfo fragment so the response records the concrete
     * type the fragment was matched against. The fragment's own fields are reused from
     * PageInfoSelections.pageInfoFields.
     */
    val pageInfo = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo")
        ).selections(PageInfoSelections.pageInfoFields).build()
    )

    val seriesFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        ).selections(SeriesSelections.seriesFields).build()
    )

    /**
     * Wraps the Series fragment in a non-null series field; it is reached only through the
     * MediaPanelSeriesItem branch of itemFragments.
     */
    val seriesField = listOf(
        CompiledField
            .Builder(
                name = "series",
                type = Series.type.notNull()
            )
            .selections(seriesFragment)
            .build()
    )

    val movieFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(MovieSelections.movieFields).build()
    )

    val movieField = listOf(
        CompiledField
            .Builder(
                name = "movie",
                type = Movie.type.notNull()
            )
            .selections(movieFragment)
            .build()
    )

    /**
     * Each panel item is resolved by its concrete type: a MediaPanelSeriesItem contributes series,
     * a MediaPanelMovieItem contributes movie. An item of any other type still matches __typename
     * but neither fragment, so it carries only its type name.
     */
    val itemFragments = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaPanelSeriesItem",
            possibleTypes = listOf("MediaPanelSeriesItem")
        ).selections(seriesField).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaPanelMovieItem",
            possibleTypes = listOf("MediaPanelMovieItem")
        ).selections(movieField).build()
    )

    /**
     * items is a non-null list of non-null entries, so an empty panel gives an empty list, while a
     * null entry or a null list breaks the non-null contract.
     */
    val pageAndItemFields = listOf(
        CompiledField
            .Builder(
                name = "pageInfo",
                type = PageInfo.type.notNull()
            )
            .selections(pageInfo)
            .build(),
        CompiledField.Builder(
            name = "items",
            type = MediaPanelItem.type.notNull().list().notNull()
        ).selections(itemFragments).build()
    )

    /**
     * Root selection for a panel, holding the three scalar-like fields plus content, which alone
     * takes arguments and carries the paging and item subtree.
     */
    val panelFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField
            .Builder(
                name = "displayHint",
                type = MediaPanelDisplayHint.type.notNull()
            )
            .selections(imageRatio)
            .build(),
        CompiledField
            .Builder(
                name = "content",
                type = MediaPanelContent.type.notNull()
            )
            .arguments(
                listOf(
                    // Paging of the panel items is bound to the operation's variables
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(
                            "offset" to CompiledVariable("panelItemOffset"),
                            "limit" to CompiledVariable("panelItemLimit")
                        )
                    ).build()
                )
            )
            .selections(pageAndItemFields)
            .build()
    )
}
