/*
 * Describes the items of a search history result: a required list of non-null items whose fields
 * depend on each item's concrete type. __typename decides which of the five type-conditioned
 * fragments applies, and each fragment reuses that type's own selection object.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryResultItem

object SearchItemsSelections {
    /**
     * A Movie item, for example, matches only the Movie fragment and receives
     * MovieSelections.movieFields. An item of a type not listed here gets only __typename.
     * PageReference items reuse PageReferenceSelections.pageFields, which leaves out the page
     * type.
     */
    val searchResultSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        )
            .selections(
                selections = MovieSelections.movieFields,
            )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        )
            .selections(
                selections = SeriesSelections.seriesFields,
            )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        )
            .selections(
                selections = ClipSelections.clipFields,
            )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        )
            .selections(
                selections = SportEventSelections.fields,
            )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "PageReference",
            possibleTypes = listOf("PageReference"),
        )
            .selections(
                selections = PageReferenceSelections.pageFields,
            )
            .build(),
    )

    /**
     * items is [SearchHistoryResultItem!]!. searchResultSelections is declared above it because
     * object properties initialize in order.
     */
    val itemsFields = listOf(
        CompiledField.Builder(
            name = "items",
            type = SearchHistoryResultItem.type.notNull().list().notNull(),
        )
            .selections(
                selections = searchResultSelections,
            )
            .build(),
    )
}
